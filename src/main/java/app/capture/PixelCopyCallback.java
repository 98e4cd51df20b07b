/*
 * Completes a PixelCopy of a participant view. On success the copied bitmap is scaled to
 * FrameCapture.FRAME_WIDTH and forwarded to the face-detect callback; otherwise the callback's
 * failure path runs.
 */
package app.capture;

import android.graphics.Bitmap;
import android.view.PixelCopy;

import app.deviceinfo.CrashReporter;

/**
 * Receives the result of {@link android.view.PixelCopy#request}, scales the
 * copied bitmap and passes it to the face-detect callback.
 */
public final class PixelCopyCallback implements PixelCopy.OnPixelCopyFinishedListener {

    public final FrameCapture session;
    public final Bitmap sourceBitmap;
    public final FaceDetectCallback callback;

    public PixelCopyCallback(FrameCapture session, Bitmap sourceBitmap, FaceDetectCallback callback) {
        this.session = session;
        this.sourceBitmap = sourceBitmap;
        this.callback = callback;
    }

    @Override
    public final void onPixelCopyFinished(int copyResult) {
        FaceDetectCallback callback = this.callback;
        try {
            // 0 is PixelCopy.SUCCESS. The new height comes from a_2.a, given the source height,
            // source width and target width.
            if (copyResult == 0) {
                int width = FrameCapture.FRAME_WIDTH;
                Bitmap bitmap = this.sourceBitmap;
                Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width,
                        androidx.constraintlayout.motion.widget.a_2.a(bitmap.getHeight(), bitmap.getWidth(), width), true);
                bitmap.recycle();
                callback.onSuccesfull(scaled);
            } else {
                // Only copy result 3 passes true, the one failure for which FaceDetectCallback can
                // post a face-less position.
                callback.onFailed(copyResult == 3);
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, false);
        }
    }
}
