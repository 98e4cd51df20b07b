/*
 * Turns a captured JPEG into an upright bitmap and hands it to the media editor. onPictureTaken
 * reads the rotation stored in the JPEG bytes, rotates the decoded bitmap by it and mirrors
 * front-camera shots. It saves the result to a new temp file, also stored on FileChooser.INSTANCE,
 * restarts the preview and passes a one-item clip list to the controller's listener.
 */
package app.camera;

import app.streaming.mux.TaskHandler;

import app.deviceinfo.CrashReporter;

import media.edit.ClipList;
import media.edit.EditJob;

import app.json.AppUtils;

import app.callback.FileChooser;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;

import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.activity.ActivityCallbackDispatcher;

import java.io.File;
import java.util.ArrayList;

public final class PhotoCaptureCallback implements Camera.PictureCallback {

    /**
     * Supplies the camera id for the facing lookup and the listener that receives the photo.
     */
    public final CameraPreviewController controller;

    public PhotoCaptureCallback(CameraPreviewController controller) {
        this.controller = controller;
    }

    @Override
    public final void onPictureTaken(byte[] snapshot, Camera camera) {
        CameraPreviewController controller = this.controller;
        try {
            int rotation = app.json.AppUtils2.readJpegOrientation(snapshot);
            BitmapFactory.Options opts = new BitmapFactory.Options();
            Bitmap original = BitmapFactory.decodeByteArray(snapshot, 0, snapshot.length, opts);

            Camera.CameraInfo camInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(controller.cameraId, camInfo);

            Matrix matrix = new Matrix();
            // The rotation is applied before the mirror, so the flip happens in the already
            // rotated frame.
            matrix.postRotate((float) rotation);
            // Mirror front camera shots
            if (camInfo.facing == 1) {
                matrix.postScale(-1.0f, 1.0f);
            }

            Bitmap rotated = Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(), matrix, true);

            FileChooser chooser = FileChooser.INSTANCE;
            MainActivity mainActivity = (MainActivity) TaskHandler.getInstance().context;
            File file = FileChooser.createTempFile(mainActivity, "tempFile");
            chooser.tempFile = file;
            AppUtils.saveBitmap(rotated, null, file.getAbsolutePath());

            // The camera stops its preview after taking a picture, so the preview is restarted
            // here and again in the failure path.
            camera.startPreview();
            ClipList clips = new ClipList();
            EditJob job = new EditJob();
            ArrayList<EditJob> itemsList = new ArrayList<EditJob>();
            clips.items = itemsList;
            job.sourceFile = file;
            // Type 2 is used here, while finishRecording uses type 3 for recordings.
            job.mediaType = 2;
            itemsList.add(job);
            ActivityCallbackDispatcher activityCallbackListener = controller.listener;
            if (activityCallbackListener != null) {
                activityCallbackListener.launchMediaEdit(clips);
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
            try {
                camera.startPreview();
            } catch (Exception e2) {
                CrashReporter.instance.logError(e2, true);
            }
        }
    }
}
