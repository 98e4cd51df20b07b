/*
 * Finishes one snapshot request for a participant view. On success it runs face detection on the
 * frame bitmap and posts a WindowPositionTask, carrying the faces and the bitmap size, to the
 * controller activity's UI thread. On failure it may post the same task with no faces and the
 * view's own size. Both paths clear view tag 2131362331, which FlyingObjectWaitTask sets while a
 * snapshot is pending, so the worker can request the next one.
 */
package app.capture;

import R.ListItemHolder;

import android.graphics.Bitmap;
import android.view.View;

import app.ui4.LoadCallback;
import app.deviceinfo.CrashReporter;
import app.face.FaceDetector;
import app.gifts.ActionDispatcher;

import com.evnenex.gpupixel.FaceNative;

import java.util.ArrayList;

/**
 * Receives captured frames of a participant's view, runs face detection on them
 * and posts the result to the flying-object controller via {@link WindowPositionTask}.
 * On failure it posts a position task without faces.
 */
public final class FaceDetectCallback implements LoadCallback {

    public final FrameCapture session;
    public final View view;
    public final ListItemHolder resultTarget;

    public FaceDetectCallback(ListItemHolder resultTarget, FrameCapture session, View view) {
        this.session = session;
        this.view = view;
        this.resultTarget = resultTarget;
    }

    @Override
    public final void onFailed(Object... results) {
        int handledResult = 0;
        try {
            boolean b = false;
            // An empty results array leaves the flag false, so nothing is posted.
            // PixelCopyCallback passes true only for copy result 3.
            if (handledResult < results.length) {
                b = (Boolean) results[0];
            }
            View v = this.view;
            // Tag 2131362341 is set by onSuccesfull, so a face-less fallback is posted only while
            // this view has never produced a frame.
            if (b && v.getTag(2131362341) == null) {
                ActionDispatcher host = this.session.host;
                ((FlyingObjectController) host.secondary).activity.runOnUiThread(
                        new WindowPositionTask(host, this.resultTarget, null, v.getWidth(), v.getHeight()));
            }
            v.setTag(2131362331, null);
        } catch (Exception e) {
            CrashReporter.instance.logError(e, false);
        }
    }

    @Override
    public final void onSuccesfull(Object... results) {
        try {
            View v = this.view;
            if (v.getTag(2131362341) == null) {
                v.setTag(2131362341, "bitmap-obtained");
            }

            // The faces come from this bitmap, so its width and height are sent with them rather
            // than the view's. Both are read before the bitmap is recycled below.
            Bitmap bitmap = (Bitmap) results[0];
            ArrayList faces = FaceDetector.getInstance().detectBitmap(bitmap, true, FaceNative.DetectionSource.OBJECT_FLY, null);

            ActionDispatcher host = this.session.host;
            ((FlyingObjectController) host.secondary).activity.runOnUiThread(
                    new WindowPositionTask(host, this.resultTarget, faces, bitmap.getWidth(), bitmap.getHeight()));

            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
            v.setTag(2131362331, null);
        } catch (Exception e) {
            CrashReporter.instance.logError(e, false);
        }
    }
}
