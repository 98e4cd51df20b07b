/*
 * Turns the JPEG bytes from a camera capture into a corrected bitmap, saves it to a temporary
 * file, and switches the photo screen from live preview to review. The initialized flag is cleared
 * first, so the confirm click in PhotoShotClickListener can upload this new photo once. The saved
 * file is stored both in the shared FileChooser and in the activity's photoFile, which that
 * confirm click reads.
 */
package com.mobile.eris.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.view.View;

import java.io.File;

import com.mobile.eris.R;

import app.callback.FileChooser;
import app.streaming.mux.TaskHandler;

public final class PhotoCaptureCallback implements Camera.PictureCallback {
	public final PhotoShotActivity activity;

	public PhotoCaptureCallback(PhotoShotActivity photoShotActivity) {
		this.activity = photoShotActivity;
	}

	@Override // android.hardware.Camera.PictureCallback
	public void onPictureTaken(byte[] data, Camera camera) {
		PhotoShotActivity photoShotActivity = this.activity;
		try {
			photoShotActivity.initialized = false;
			// Rotation and mirroring go into one matrix, so createBitmap transforms the pixels in
			// a single pass.
			int readJpegOrientation = app.json.AppUtils2.readJpegOrientation(data);
			BitmapFactory.Options options = new BitmapFactory.Options();
			Bitmap decodeByteArray = BitmapFactory.decodeByteArray(data, 0, data.length, options);
			Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
			Camera.getCameraInfo(photoShotActivity.cameraId, cameraInfo);
			Matrix matrix = new Matrix();
			matrix.postRotate(readJpegOrientation);
			// front camera images are mirrored
			if (cameraInfo.facing == 1) {
				// postScale comes after postRotate, so the mirror applies to the image after it is
				// rotated.
				matrix.postScale(-1.0f, 1.0f);
			}
			// The final true turns on filtering while the matrix is applied.
			Bitmap createBitmap = Bitmap.createBitmap(decodeByteArray, 0, 0, decodeByteArray.getWidth(), decodeByteArray.getHeight(), matrix, true);
			FileChooser fileChooser = FileChooser.INSTANCE;
			// The context is cast to MainActivity. Any other context throws here, before the file
			// or the screen state changes, and lands in the catch below.
			File createTempFile = FileChooser.createTempFile((MainActivity) TaskHandler.getInstance().context, "tempFile");
			fileChooser.tempFile = createTempFile;
			photoShotActivity.photoFile = createTempFile;
			app.json.AppUtils.saveBitmap(createBitmap, null, createTempFile.getAbsolutePath());
			PhotoShotActivity.adjustImageLayout(photoShotActivity, true);
			// These visibility changes hide the camera surface and the shoot and switch buttons,
			// and show the photo with cancel, confirm and title. The cancel click reverses this
			// same set.
			camera.stopPreview();
			photoShotActivity.previewing = false;
			photoShotActivity.cancelButton.setVisibility(View.VISIBLE);
			photoShotActivity.confirmButton.setVisibility(View.VISIBLE);
			photoShotActivity.photoView.setVisibility(View.VISIBLE);
			photoShotActivity.titleText.setVisibility(View.VISIBLE);
			photoShotActivity.surfaceView.setVisibility(View.GONE);
			photoShotActivity.shootButton.setVisibility(View.GONE);
			photoShotActivity.switchCameraButton.setVisibility(View.GONE);
		} catch (Exception e) {
			// Exceptions are printed and told, and the preview, which taking the picture stopped,
			// is restarted; an early failure leaves the preview layout in place. Errors are
			// rethrown.
			e.printStackTrace();
			try {
				camera.startPreview();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
			photoShotActivity.showToast(R.string.internal_error);
		} catch (Throwable t) {
			throw t;
		}
	}
}
