/*
 * Runs a camera screen that shows a live preview on a SurfaceView next to a gesture image loaded
 * from a URL, with buttons to shoot, switch camera, cancel and confirm. The SurfaceHolder
 * callbacks drive the camera: surfaceCreated opens and configures it and attaches the holder,
 * surfaceChanged reconfigures and starts the preview, and surfaceDestroyed and onDestroy release
 * it. The camera and previewing fields are shared by every method, and previewing is checked
 * before each stopPreview call. Upload results come back through onPostExecute, which returns the
 * first uploaded file id to the caller as VERIFICATION_FILE_ID and closes the screen.
 */
package com.mobile.eris.activity;

import R.IntPair;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.Display;
import android.view.MenuItem;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import app.storage.ImageLoader;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.UiUtils;
import app.imaging.BitmapHelper;
import app.net2.ResultListener;
import app.streaming.mux.TaskHandler;
import app.ui4.AppSession;

import com.mobile.eris.R;
import com.mobile.eris.model.ItemPayload;

import java.io.File;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;

public class PhotoShotActivity extends BaseActivity
		implements ResultListener, SurfaceHolder.Callback {

	/**
	 * Null whenever no camera is held; releaseCamera sets it back to null, and configureCamera
	 * reopens it if it is null.
	 */
	public Camera camera;
	public PhotoCaptureCallback previewHelper;
	/**
	 * Used as the Camera.open index; surfaceCreated sets it from a facing constant, and
	 * switchCamera flips it between 0 and 1.
	 */
	public int cameraId;
	/**
	 * True only after startPreview succeeds and until the preview is stopped or the camera is
	 * released.
	 */
	public boolean previewing;
	public AppCompatButton cancelButton, confirmButton;
	public SurfaceHolder surfaceHolder;
	public TextView titleText;
	public ImageView photoView, shootButton, switchCameraButton,
	 gestureImage;
	public SurfaceView surfaceView;

	/**
	 * Must be set before adjustImageLayout is called with photoTaken true, since that path decodes
	 * this file.
	 */
	public File photoFile;
	public boolean initialized = false;
	public MainActivity mainActivity;

	/**
	 * Any exception, such as a missing photo file, is passed to CrashReporter and the remaining
	 * layout changes are skipped.
	 */
	public static void adjustImageLayout(PhotoShotActivity activity, boolean photoTaken) {
		try {
			int width;
			int height;
			if (photoTaken) {
				// Show the taken photo at half the screen width with a 3:4 aspect
				width = AppUtils.getScreenSize(activity).x / 2 - AppUtils.dpToPx(activity, 10);
				// Worked example: a 1080 px wide screen with 10 dp equal to 30 px gives width 540
				// - 30 = 510 and height 680.
				height = width * 4 / 3;
				BitmapHelper helper = BitmapHelper.getInstance();
				String absolutePath = activity.photoFile.getAbsolutePath();
				Bitmap bitmap = helper.scaleBitmap(BitmapFactory.decodeFile(absolutePath), height, false, false);
				activity.photoView.setImageBitmap(bitmap);
				activity.photoView.setLayoutParams(new LinearLayout.LayoutParams(width, height));
			} else {
				width = AppUtils.dpToPx(activity, 100);
				height = LinearLayout.LayoutParams.WRAP_CONTENT;
			}
			// The gesture image gets the same box as the photo after a shot, or 100 dp wide with
			// wrapped height before one.
			activity.gestureImage.setLayoutParams(new LinearLayout.LayoutParams(width, height));
		} catch (Exception ex) {
			CrashReporter.instance.logError(ex, true);
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.exp3_normal_photo_shot);

			// If the task context is not a MainActivity the cast throws, initViews is skipped, and
			// the error is only logged.
			mainActivity = (MainActivity) TaskHandler.getInstance().context;
			initViews();
		} catch (Throwable ex) {
			CrashReporter.instance.logError(ex, true);
		}
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
		// Does nothing if surfaceDestroyed has already released the camera.
		releaseCamera();
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		try {
			if (item.getItemId() == android.R.id.home) {
				finish();
			}
			return super.onOptionsItemSelected(item);
		} catch (Throwable ex) {
			CrashReporter.instance.logError(ex, true);
		}
		// Reached only when handling the item threw.
		return true;
	}

	@Override
	public final void onPause() {
		super.onPause();
		// The camera stays open here; only the preview is stopped and the flag cleared, so later
		// release calls skip stopPreview.
		if (previewing) {
			camera.stopPreview();
		}
		previewing = false;
	}

	@Override
	public final void onPostExecute(MainActivity context, int requestCode, ItemPayload payload) throws JSONException {
		// A null payload is ignored and the screen stays open.
		if (payload != null) {
			if (payload.isEnabled()) {
				String[] fileIds = null;
				if (payload.getExtras() != null && payload.getExtras().get("fileIds") != null
						&& payload.getExtras().get("fileIds").toString().length() > 0) {
					// The extra is a pipe-separated list, so "123|456" yields ids 123 and 456, and
					// only the first is used.
					fileIds = payload.getExtras().get("fileIds").toString().split("\\|");
				}
				if (fileIds != null && fileIds.length > 0) {
					if (!AppUtils.isEmpty(fileIds[0])) {
						Intent intent = new Intent();
						// A non-numeric first id makes Long.parseLong throw NumberFormatException
						// out of this method.
						intent.putExtra("VERIFICATION_FILE_ID", Long.parseLong(fileIds[0]));
						setResult(Activity.RESULT_OK, intent);
					}
				}
				// Finishes even when no id was found, in which case no RESULT_OK is set.
				finish();
			} else {
				// On a disabled payload the screen stays open and the toast appends the payload
				// label.
				context.showToast(
						AppUtils.getString(R.string.item_photo_upload_failed) + ": " + payload.getLabel());
			}
		}
	}

	@Override
	public final String onPreExecute(MainActivity context, int requestCode, Object... params) {
		// Nothing is prepared before the request.
		return null;
	}

	// Picks the preview size whose short side is closest to 720, then among sizes
	// with that short side the one whose aspect ratio is closest to 1280x720.
	public final IntPair chooseBestPreviewSize() {
		IntPair bestPreviewSize = null;
		try {
			if (camera != null) {
				Camera.Parameters p = camera.getParameters();
				List<Camera.Size> szs = p.getSupportedPreviewSizes();
				// Because the first pass keeps a size only on a strictly smaller difference, ties
				// go to whichever size comes first in this sorted order.
				Collections.sort(szs, new MultiKeyComparator(0));
				int minDiff = Integer.MAX_VALUE;
				for (int i = 0; i < szs.size(); ++i) {
					Camera.Size size = szs.get(i);
					IntPair aset = new IntPair(size.width, size.height);
					int v = Math.min(aset.first, aset.second);
					// Example: sizes 1920x1080, 1280x720, 960x720 and 640x480 give differences
					// 360, 0, 0 and 240, so the short side 720 wins; the second pass then picks
					// 1280x720, whose ratio is 1.778, over 960x720, whose ratio is 1.333.
					int diff = Math.abs(v - 720);
					if (diff < minDiff) {
						minDiff = diff;
						bestPreviewSize = aset;
					}
				}
				if (bestPreviewSize != null) {
					float desiredRatio = (float) 1280 / 720;
					// Any real ratio difference is below this starting value, so the first
					// matching size always replaces it.
					float minRatioDiff = 1000.0F;
					float ratio, curRatio;
					int v = Math.min(bestPreviewSize.first, bestPreviewSize.second);
					for (int i = 0; i < szs.size(); ++i) {
						Camera.Size size = szs.get(i);
						int a = Math.min(size.height, size.width);
						int b = Math.max(size.height, size.width);
						if (v == a) {
							ratio = (float) b / a;
							curRatio = ratio - desiredRatio;
							if (Math.abs(curRatio) < minRatioDiff) {
								minRatioDiff = Math.abs(curRatio);
								bestPreviewSize = new IntPair(size.width, size.height);
							}
						}
					}
				}
				// Null here if the camera reports no preview sizes; null is also returned when no
				// camera is open or on error.
				return bestPreviewSize;
			}
		} catch (Exception ex) {
			CrashReporter.instance.logError(ex, false);
		}
		return null;
	}

	@Override
	public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		try {
			// The camera is configured again before each preview start; on failure it is released
			// so later calls find camera null.
			configureCamera();
			this.camera.startPreview();
			previewing = true;
		} catch (Exception e) {
			CrashReporter.instance.logError(e, true);
			releaseCamera();
		}
	}

	@Override
	public final void surfaceCreated(SurfaceHolder holder) {
		try {
			this.surfaceHolder = holder;
			// CAMERA_FACING_FRONT is 1 and CAMERA_FACING_BACK is 0, and each is used directly as
			// the camera index.
			cameraId = Camera.getNumberOfCameras() >= 2 ? Camera.CameraInfo.CAMERA_FACING_FRONT
					: Camera.CameraInfo.CAMERA_FACING_BACK;
			camera = Camera.open(cameraId);
			configureCamera();

			// The preview is not started here; surfaceChanged starts it once the surface has a
			// size.
			camera.setPreviewDisplay(holder);

		} catch (Throwable e) {
			CrashReporter.instance.logError(e, true);
			releaseCamera();
		}
	}

	@Override
	public final void surfaceDestroyed(SurfaceHolder holder) {
		releaseCamera();
	}

	public final void initViews() {
		try {
			initialized = false;
			gestureImage =  findViewById(R.id.gesture_image);
			String url = UiUtils.getSessionToken() +
					"/img/gestures/" + AppSession.instance.currentUser.getGestureId() + ".jpg";
			((ImageLoader) mainActivity.appState.activityRef).loadImage(url, gestureImage);

			surfaceView = findViewById(R.id.sf_preview);

			SurfaceHolder holder = surfaceView.getHolder();
			holder.addCallback(this);
			// Required by older Android versions for camera preview surfaces and ignored on newer
			// ones.
			holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

			photoView = findViewById(R.id.iv_photo_preview);
			cancelButton = findViewById(R.id.b_photo_shot_cancel);
			titleText = findViewById(R.id.tv_title);
			confirmButton = findViewById(R.id.b_photo_shot_confirm);
			// Each listener gets an action code: 0 for camera switch, 1 for shoot, 2 for cancel
			// and 3 for confirm.
			cancelButton.setOnClickListener(new PhotoShotClickListener(this, 2));
			confirmButton.setOnClickListener(new PhotoShotClickListener(this, 3));
			previewHelper = new PhotoCaptureCallback(this);
			switchCameraButton = findViewById(R.id.iv_camera_switch);
			switchCameraButton.setOnClickListener(new PhotoShotClickListener(this, 0));
			shootButton = findViewById(R.id.iv_shoot);
			shootButton.setOnClickListener(new PhotoShotClickListener(this, 1));
		} catch (Throwable e) {
			CrashReporter.instance.logError(e, true);
		}
	}

	/**
	 * With shouldSwitch false, the same camera is closed and reopened, which restarts its preview.
	 */
	public final void switchCamera(boolean shouldSwitch) {
		try {
			if (previewing) {
				camera.stopPreview();
			}
			releaseCamera();
			if (shouldSwitch)
				cameraId = cameraId == 0 ? 1 : 0;

			camera = Camera.open(cameraId);
			configureCamera();
			try {
				// A failure to attach the surface is only printed, and startPreview is still
				// attempted.
				camera.setPreviewDisplay(surfaceHolder);
			} catch (Exception e) {
				e.printStackTrace();
			}
			camera.startPreview();
			previewing = true;
		} catch (Exception e) {
			CrashReporter.instance.logError(e, true);
		}
	}

	/**
	 * Can be called repeatedly; once camera is null it does nothing.
	 */
	public final void releaseCamera() {
		if (camera != null) {
			if (previewing) {
				camera.stopPreview();
			}
			camera.release();
			camera = null;
			previewing = false;
		}
	}

	public final void configureCamera() {
		Camera.Parameters parms = null;
		try {
			Display display = getWindowManager().getDefaultDisplay();
			int displayWidth = display.getWidth();
			int displayHeight = display.getHeight();
			int screenOrientation = 0;
			// Codes used below: 1 for a portrait display, 2 for landscape and 3 for square, where
			// the result stays at 90.
			if (displayWidth == displayHeight) {
				screenOrientation = 3;
			} else if (displayWidth < displayHeight) {
				screenOrientation = 1;
			} else {
				screenOrientation = 2;
			}

			Camera.CameraInfo chosenCameraInfo = new Camera.CameraInfo();

			if (camera == null) {
				camera = Camera.open(cameraId);
			}
			parms = camera.getParameters();
			Camera.getCameraInfo(cameraId, chosenCameraInfo);
			int rd = -1;
			try {
				int rotation = getWindowManager().getDefaultDisplay().getRotation();
				if (rotation == Surface.ROTATION_0) {
					rd = 0;
				} else if (rotation == Surface.ROTATION_90) {
					rd = 90;
				} else if (rotation == Surface.ROTATION_180) {
					rd = 180;
				} else if (rotation == Surface.ROTATION_270) {
					rd = 270;
				} else {
					rd = -1;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				rd = -1;
			}

			// Example for portrait: a back camera with sensor orientation 90 gives 90, and a front
			// camera at 270 gives (360 - 270) % 360 = 90. For landscape the back camera gives (90
			// + 90) % 360 = 180.
			int result = 90;
			if (screenOrientation == 1) {
				if (chosenCameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
					result = (360 - chosenCameraInfo.orientation % 360) % 360;
				} else {
					result = (chosenCameraInfo.orientation + 360) % 360;
				}
			} else if (screenOrientation == 2) {
				if (chosenCameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
					result = (360 - (chosenCameraInfo.orientation - 90) % 360) % 360;
				} else {
					result = (chosenCameraInfo.orientation + 90) % 360;
				}
			}
			if (rd > 0) {
				// Example: result 90 with rotation 90 becomes 0, while rotation 270 leaves it at
				// 90; a rotation of 0 or -1 leaves it unchanged.
				result = result % rd;
			}

			if (parms != null) {
				camera.setDisplayOrientation(result);
				parms.set("orientation", "portrait");
				// Example: a back camera at 90 with display rotation 90 gives (90 + 360 - 90) %
				// 360 = 0, and a front camera at 270 gives (270 + 360 + 90) % 360 = 0.
				parms.setRotation(
						chosenCameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ?
								(chosenCameraInfo.orientation + 360 + rd) % 360 :
								(chosenCameraInfo.orientation + 360 - rd) % 360
				);
			}

			IntPair bestPreviewSize = chooseBestPreviewSize();
			parms.setPreviewFormat(17);
			// If no preview size was found, dereferencing it throws and the catch block applies
			// the fixed portrait settings.
			parms.setPreviewSize(bestPreviewSize.first, bestPreviewSize.second);
			// Picture size is set to the preview size when supported, so the saved photo has the
			// same dimensions as the preview.
			if (parms.getSupportedPictureSizes().contains(camera.new Size(bestPreviewSize.first, bestPreviewSize.second))) {
				parms.setPictureSize(bestPreviewSize.first, bestPreviewSize.second);
			}
			camera.setParameters(parms);
		} catch (Exception e) {
			// Fall back to a fixed portrait orientation
			if (parms != null) {
				// Applied only if the parameters were read before the failure; otherwise the
				// camera is left as it was.
				parms.set("orientation", "portrait");
				camera.setDisplayOrientation(90);
				parms.setRotation(90);
				try {
					// A second failure here is only printed, leaving the camera with its previous
					// parameters.
					camera.setParameters(parms);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			e.printStackTrace();
		}
	}

}
