/*
 * Drives one Android camera through a SurfaceView. The holder callbacks open the camera when the
 * surface appears, configure orientation and preview size when it changes, and release camera and
 * recorder when it goes away. configureCamera picks the preview size through findBestPreviewSize
 * and stores a rotation in orientation; startRecording reuses both as the recorded video size and
 * orientation hint. startRecording writes videoFile through a MediaRecorder, and finishRecording
 * stops it and hands the listener a one-clip list with a thumbnail. switchCamera moves cameraId
 * over a static id list, and openCamera reopens the camera with the new id.
 */
package app.camera;

import app.media2.CameraRecorder;
import app.media2.RecorderInfoListener;
import app.media2.SortComparator;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;

import R.IntPair;

import media.edit.ClipList;
import media.edit.EditJob;
import media.edit.EditSettings;

import android.app.Activity;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import app.dialog.TouchDispatcher;

import com.mobile.eris.activity.UMediaPickerActivity;
import com.mobile.eris.activity.ActivityCallbackDispatcher;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.midezo.yasea.SrsEncoder;

public final class CameraPreviewController implements SurfaceHolder.Callback {

    /**
     * Shared by every instance and filled once, on the first switchCamera call that finds it
     * empty, with the ids of cameras whose facing is back (0) or front (1).
     */
    public static final ArrayList cameraIds = new ArrayList();

    /**
     * Preview size chosen by configureCamera from findBestPreviewSize, reused as the picture size
     * and as the recorded video size.
     */
    public int previewWidth;
    public int previewHeight;
    /**
     * Requested size passed to findBestPreviewSize, which treats the first value as the short side
     * and the second as the long side.
     */
    public int targetWidth;
    public int targetHeight;
    public Camera camera;
    /**
     * Id given to Camera.open and Camera.getCameraInfo; surfaceCreated sets it and switchCamera
     * moves it.
     */
    public int cameraId;
    /**
     * Capture rotation in degrees computed by configureCamera, reused as the MediaRecorder
     * orientation hint.
     */
    public int orientation;
    public SurfaceView surfaceView;
    /**
     * Output of the current recording, replaced by startRecording and checked by finishRecording.
     */
    public File videoFile;
    public UMediaPickerActivity activity;
    public SurfaceHolder surfaceHolder;
    /**
     * Set by startRecording and set back to null only by a releaseRecorder whose release call
     * succeeds.
     */
    public MediaRecorder recorder;
    public PhotoCaptureCallback pictureCallback;
    public ActivityCallbackDispatcher listener;
    public float zoomLevel;

    /**
     * Distance in pixels between the first two pointers of a touch event; the event must hold at
     * least two pointers or getX(1) throws. For points (0,0) and (3,4) it returns 5.
     */
    public static float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Changes the flash mode only when hasFlash finds at least one supported mode, which also
     * means modes.get(0) has an element. When enabled, torch asks for "torch" and otherwise for
     * "on", falling back to the first supported mode if the wanted one is absent; when disabled it
     * asks for "off". Failures are logged.
     */
    public final void applyFlash(boolean torch, boolean enabled) {
        try {
            if (this.hasFlash()) {
                Camera.Parameters params = this.camera.getParameters();
                List modes = params.getSupportedFlashModes();
                if (enabled) {
                    if (torch) {
                        if (modes.contains("torch")) {
                            params.setFlashMode("torch");
                        } else {
                            params.setFlashMode((String) modes.get(0));
                        }
                    } else if (modes.contains("on")) {
                        params.setFlashMode("on");
                    } else {
                        params.setFlashMode((String) modes.get(0));
                    }
                } else {
                    params.setFlashMode("off");
                }

                this.camera.setParameters(params);
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Makes two passes over the supported preview sizes. The first keeps the size whose short side
     * is nearest targetShort; the second keeps, among sizes with that same short side, the one
     * whose long/short ratio is nearest targetLong/targetShort. Example: targets 720 and 1280 with
     * sizes 1920x1080, 960x720 and 1280x720 give short sides 1080, 720 and 720, so 720 wins; the
     * ratios 1.33 and 1.78 are compared against 1.78, which picks 1280x720. Returns null with no
     * camera or on error.
     */
    public final IntPair findBestPreviewSize(int targetShort, int targetLong) {
        Camera cam = this.camera;

        try {
            if (cam == null) {
                return null;
            }

            Camera.Parameters params = cam.getParameters();

            List supportedSizes = params.getSupportedPreviewSizes();
            // Both passes replace the best size only on a strictly smaller difference, so ties
            // keep the earliest size and this sort order decides them.
            Collections.sort(supportedSizes, new SortComparator(9));

            IntPair bestPair = null;
            int bestDiff = Integer.MAX_VALUE;

            // Size whose short side is closest to the target
            for (int i = 0; i < supportedSizes.size(); ++i) {
                Camera.Size s = (Camera.Size) supportedSizes.get(i);
                IntPair pair = new IntPair(s.width, s.height);
                int shortSide = pair.second > pair.first ? pair.first : pair.second;
                int diff = Math.abs(shortSide - targetShort);
                if (diff < bestDiff) {
                    bestDiff = diff;
                    bestPair = pair;
                }
            }

            // Among sizes with that short side, the one closest to the target aspect ratio
            if (bestPair != null) {
                float targetRatio = (float) targetLong / (float) targetShort;
                int bestShortSide = bestPair.second > bestPair.first ? bestPair.first : bestPair.second;
                // Starts above any realistic ratio gap, so the first size sharing the short side
                // replaces the first pass's pick.
                float ratioDiff = 1000.0f;

                for (int idx = 0; idx < supportedSizes.size(); ++idx) {
                    Camera.Size sz = (Camera.Size) supportedSizes.get(idx);
                    int width = sz.width;
                    int height = sz.height;

                    int sVal = width > height ? height : width;
                    int bVal = width > height ? width : height;

                    if (bestShortSide == sVal) {
                        float currentRatio = (float) bVal / (float) sVal - targetRatio;
                        if (Math.abs(currentRatio) < ratioDiff) {
                            ratioDiff = Math.abs(currentRatio);
                            bestPair = new IntPair(sz.width, sz.height);
                        }
                    }
                }
            }

            return bestPair;
        } catch (Exception e) {
            CrashReporter.instance.logError(e, false);
            return null;
        }
    }

    /**
     * True only when a camera is open, the device declares the flash feature and the parameters
     * list at least one flash mode; a null mode list counts as no flash.
     */
    public final boolean hasFlash() {
        if (this.camera != null) {
            if (!this.activity.getPackageManager().hasSystemFeature("android.hardware.camera.flash")) {
                return false;
            } else {
                Camera.Parameters p = this.camera.getParameters();
                if (p == null) {
                    return false;
                } else {
                    List flashModes = p.getSupportedFlashModes();
                    return flashModes != null && flashModes.size() > 0;
                }
            }
        } else {
            return false;
        }
    }

    /**
     * Moves cameraId on by one position and wraps to 0 after the last entry. Example: with ids [0,
     * 1], cameraId 0 becomes 1 and cameraId 1 becomes 0. If cameraId is not in the list, nothing
     * changes. Failures are logged.
     */
    public final void switchCamera() {
        ArrayList<Integer> ids = cameraIds;
        try {
            // Enumerating only while the list is empty means cameras are scanned once per process,
            // because the list is static.
            if (ids.size() == 0) {
                Camera.CameraInfo camInfo = new Camera.CameraInfo();
                int count = Camera.getNumberOfCameras();
                for (int i = 0; i < count; i++) {
                    Camera.getCameraInfo(i, camInfo);
                    if (camInfo.facing == 0 || camInfo.facing == 1) {
                        ids.add(i);
                    }
                }
            }

            int currentIndex = -1;
            for (int i = 0; i < ids.size(); i++) {
                if (ids.get(i).intValue() == this.cameraId) {
                    currentIndex = i;
                    break;
                }
            }

            if (currentIndex == -1) return;

            if (currentIndex == ids.size() - 1) {
                this.cameraId = 0;
            } else {
                this.cameraId = currentIndex + 1;
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Synchronized like releaseCamera, so the two never run releaseRecorder on the same recorder
     * at once. It shows a message and stops when the output file is missing or empty or there is
     * no recorder. Otherwise it stops the recorder, reads the duration, and only for a positive
     * duration writes a fresh thumbnail and passes the one-clip list and the file to the listener.
     */
    public final synchronized void finishRecording() {
        ClipList items;
        try {
            if (this.videoFile == null || !this.videoFile.exists() || this.videoFile.length() <= 0L || this.recorder == null) {
                this.activity.showMsg(AppUtils.getString(2131952656));
                return;
            }

            // Stopping the recorder before reading the file finalizes the MP4, so the duration and
            // thumbnail come from a complete file.
            this.releaseRecorder();
            items = new ClipList();
            EditJob clip = new EditJob();
            items.items = new ArrayList();

            File recorded = this.videoFile;
            clip.sourceFile = recorded;
            clip.durationMs = (int) CameraRecorder.getDuration(recorded.getAbsolutePath());
            clip.mediaType = 3;

            items.items.add(clip);
            // A zero or negative duration ends here, with no thumbnail and no listener call.
            if (!(clip.durationMs > 0)) return;

            File thumb = CameraRecorder.getThumbnailFile("umedia_recorded_video");
            // The old thumbnail is deleted first so no earlier image remains under that name
            // before saveThumbnail runs.
            if (thumb.exists()) {
                thumb.delete();
            }

            CameraRecorder.saveThumbnail(this.activity, this.videoFile, thumb);
            clip.targetFile = thumb;
            if (this.listener != null) {
                this.listener.processVideoUpdate(items, this.videoFile);
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Does nothing without an open camera. It turns on torch flash if requested, unmutes the
     * microphone, deletes any earlier file at the fixed recording path and records to it with a
     * new MediaRecorder after releasing any previous one. A failure at any step is logged and
     * recording does not start.
     */
    public final void startRecording(EditSettings settings, boolean useFlash) {
        try {
            if (this.camera != null) {
                this.applyFlash(true, useFlash);

                AudioManager mgr = (AudioManager) this.activity.getSystemService("audio");
                mgr.setMicrophoneMute(false);

                File recordingFile = CameraRecorder.getVideoFile("umedia_recorded_video");

                if (recordingFile.exists()) {
                    recordingFile.delete();
                }

                this.videoFile = recordingFile;
                this.releaseRecorder();
                this.recorder = new MediaRecorder();

                // The camera must be unlocked before MediaRecorder.setCamera so the recorder can
                // take control of it.
                this.camera.unlock();

                MediaRecorder rec = this.recorder;

                rec.setCamera(this.camera);
                rec.setPreviewDisplay(this.surfaceHolder.getSurface());
                // The audio and video sources come before setOutputFormat and the encoders come
                // after it, the order MediaRecorder enforces; prepare must also precede start.
                rec.setAudioSource(MediaRecorder.AudioSource.MIC);
                rec.setAudioSamplingRate(44100);
                rec.setAudioEncodingBitRate(SrsEncoder.getSupportedAudioBitrate(44100));
                rec.setAudioChannels(2);
                rec.setVideoSource(MediaRecorder.VideoSource.CAMERA);
                // The settings value is taken as seconds: 15 becomes a 15000 ms limit, after which
                // the recorder stops and reports through its info listener.
                rec.setMaxDuration(settings.frameWidth * 1000);
                rec.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                rec.setOutputFile(this.videoFile.getAbsolutePath());
                // Uses HEVC when SrsEncoder reports support for it, and H.264 otherwise.
                rec.setVideoEncoder(SrsEncoder.isHevcSupported() ? MediaRecorder.VideoEncoder.HEVC : MediaRecorder.VideoEncoder.H264);
                rec.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                // The video size is the preview size set by configureCamera, so configureCamera
                // must have run first.
                rec.setVideoSize(this.previewWidth, this.previewHeight);
                // 1572864 bits/s is 1.5 × 1024 × 1024, about 1.5 Mbit/s.
                rec.setVideoEncodingBitRate(1572864);
                rec.setVideoFrameRate(30);
                rec.setOrientationHint(this.orientation);
                rec.setOnInfoListener(new RecorderInfoListener(this, 2));

                this.recorder.prepare();
                this.recorder.start();
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Reopens on the next camera: it releases camera and recorder, advances cameraId through
     * switchCamera, opens and configures that camera, then starts the preview. A failure to attach
     * the preview surface is only printed, so startPreview is still attempted.
     */
    public final void openCamera() {
        try {
            this.releaseCamera();
            this.switchCamera();
            this.camera = Camera.open(this.cameraId);
            this.configureCamera(this.cameraId);

            try {
                this.camera.setPreviewDisplay(this.surfaceHolder);
            } catch (Exception e) {
                e.printStackTrace();
            }

            this.camera.startPreview();
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * stop is wrapped on its own because it throws when no data was recorded; reset and release
     * still run afterwards. recorder is cleared only if release succeeds, so a failed release
     * keeps the reference.
     */
    public final void releaseRecorder() {
        MediaRecorder rec = this.recorder;
        if (rec != null) {
            try {
                rec.stop();
            } catch (Exception e) {
                CrashReporter.instance.logError(e, false);
            }

            try {
                rec.reset();
                rec.release();
                this.recorder = null;
            } catch (Exception e) {
                CrashReporter.instance.logError(e, false);
                return;
            }

        }
    }

    /**
     * Releases the recorder first because it holds the camera, then stops the preview and releases
     * the camera. A stopPreview failure is only printed so release still happens, and camera
     * becomes null only after release returns.
     */
    public final synchronized void releaseCamera() {
        try {
            this.releaseRecorder();

            try {
                if (this.camera != null) {
                    Camera cam = this.camera;
                    try {
                        cam.stopPreview();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    cam.release();
                    this.camera = null;
                }
            } catch (Exception e) {
                CrashReporter.instance.logError(e, true);
            }
        } catch (Throwable t) {
            CrashReporter.instance.logError(t, true);
        }
    }

    /**
     * Opens the camera if needed and computes the preview display orientation from the screen
     * shape and the camera's mounting. It then computes the capture rotation from the screen
     * rotation, stores it in orientation, and applies the best preview size in NV21 with a
     * matching picture size.
     */
    public final void configureCamera(int cameraId) {
        Activity activity = this.activity;
        Camera.Parameters parameters = null;

        try {
            Display display = activity.getWindowManager().getDefaultDisplay();
            int displayMode;
            // displayMode 1 is a portrait screen, 2 is landscape and 3 is square.
            if (display.getWidth() == display.getHeight()) {
                displayMode = 3;
            } else if (display.getWidth() < display.getHeight()) {
                displayMode = 1;
            } else {
                displayMode = 2;
            }

            int degrees;
            Camera.CameraInfo camInfo = new Camera.CameraInfo();

            if (this.camera == null) {
                this.camera = Camera.open(cameraId);
            }

            Camera cam = this.camera;
            Camera.Parameters params = cam.getParameters();
            parameters = params;

            Camera.getCameraInfo(cameraId, camInfo);

            try {
                Display currentDisplay = activity.getWindowManager().getDefaultDisplay();
                int rotation = currentDisplay.getRotation();
                // Screen rotation constants 0 to 3 map to 0, 90, 180 and 270 degrees; -1 marks an
                // unknown value or a failed read.
                switch (rotation) {
                    case 0:
                        degrees = 0;
                        break;
                    case 1:
                        degrees = 90;
                        break;
                    case 2:
                        degrees = 180;
                        break;
                    case 3:
                        degrees = 270;
                        break;
                    default:
                        degrees = -1;
                }
            } catch (Exception e) {
                e.printStackTrace();
                degrees = -1;
            }

            int displayOrientation;
            if (displayMode == 1) {
                // Front cameras (facing 1) are mirrored, so their orientation is counted the other
                // way: a front sensor at 270 gives (360 - 270) % 360 = 90, and a back sensor at 90
                // also gives 90.
                if (camInfo.facing == 1) {
                    displayOrientation = 360 - camInfo.orientation % 360;
                    displayOrientation %= 360;
                } else {
                    displayOrientation = (camInfo.orientation + 360) % 360;
                }
            } else if (displayMode == 2) {
                if (camInfo.facing == 1) {
                    // Landscape shifts by 90: a back sensor at 90 gives 180, and a front sensor at
                    // 270 gives 360 - 180 = 180.
                    displayOrientation = 360 - (camInfo.orientation - 90) % 360;
                    displayOrientation = displayOrientation % 360;
                } else {
                    displayOrientation = (camInfo.orientation + 90) % 360;
                }
            } else {
                displayOrientation = 90;
            }

            if (degrees > 0) {
                displayOrientation %= degrees;
            }

            if (parameters != null) {
                cam = this.camera;
                cam.setDisplayOrientation(displayOrientation);
                // Capture rotation adds the screen rotation for front cameras and subtracts it for
                // back ones; a back sensor at 90 with the screen at 90 gives (90 + 360 - 90) % 360
                // = 0.
                if (camInfo.facing == 1) {
                    degrees = (camInfo.orientation + 360 + degrees) % 360;
                } else {
                    degrees = (camInfo.orientation + 360 - degrees) % 360;
                }

                parameters.setRotation(degrees);
                this.orientation = degrees;
            }

            // The width and height targets go in as the short and long sides.
            IntPair bestSize = this.findBestPreviewSize(this.targetWidth, this.targetHeight);
            this.previewWidth = bestSize.first;
            this.previewHeight = bestSize.second;
            parameters.setPreviewFormat(ImageFormat.NV21);
            parameters.setPreviewSize(this.previewWidth, this.previewHeight);
            // The picture size follows the preview size, so photos come out at the preview
            // resolution.
            parameters.setPictureSize(this.previewWidth, this.previewHeight);
            cam = this.camera;
            cam.setParameters(parameters);
        } catch (Exception e) {
            // Fall back to a fixed portrait orientation
            if (parameters != null) {
                parameters.set("orientation", "portrait");
                this.camera.setDisplayOrientation(90);
                parameters.setRotation(90);
            }
            e.printStackTrace();
        }

    }

    /**
     * Runs after surfaceCreated and on each size change. It reconfigures for the current cameraId
     * and restarts the preview, and releases camera and recorder if that fails.
     */
    @Override
    public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        try {
            this.configureCamera(this.cameraId);
            this.camera.startPreview();
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
            this.releaseCamera();
        }

    }

    /**
     * Keeps the holder for later preview and recording. It opens camera 1 when there are at least
     * two cameras and camera 0 otherwise, then attaches the preview surface; the preview itself
     * starts in surfaceChanged. Any failure releases the camera.
     */
    @Override
    public final void surfaceCreated(SurfaceHolder holder) {
        try {
            this.surfaceHolder = holder;
            int numCameras = Camera.getNumberOfCameras();
            if (numCameras >= 2) {
                this.cameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
            } else {
                this.cameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
            }

            this.camera = Camera.open(this.cameraId);

            Camera cam = this.camera;
            cam.setPreviewDisplay(holder);

            // Touches on the preview go to a TouchDispatcher bound to this controller with code 9.
            this.surfaceView.setOnTouchListener(new TouchDispatcher(this, 9));
        } catch (Throwable t) {
            CrashReporter.instance.logError(t, true);
            this.releaseCamera();
        }

    }

    /**
     * Camera and recorder must not outlive the surface, so both are released here.
     */
    @Override
    public final void surfaceDestroyed(SurfaceHolder holder) {
        this.releaseCamera();
    }
}
