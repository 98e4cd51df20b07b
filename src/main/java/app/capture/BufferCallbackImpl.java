/*
 * Serves as the camera's RGBA frame callback for one participant view. The first non-null frame is
 * copied into a bitmap of the video size, passed through FrameCapture.rotateAndFlip and handed to
 * the face-detect callback as its single result. Later frames are ignored because the view is
 * tagged after the first.
 */
package app.capture;

import android.graphics.Bitmap;
import android.view.View;

import app.deviceinfo.CrashReporter;

import java.nio.IntBuffer;

import net.midezo.yasea.SrsCameraView;

/**
 * Copies an RGBA camera frame into an ARGB_8888 Bitmap once per view,
 * converts it through {@link FrameCapture} and passes the result to a {@link FaceDetectCallback}.
 */
public final class BufferCallbackImpl implements SrsCameraView.BufferCallback {

    public final FrameCapture session;
    public final View view;
    public final FaceDetectCallback callback;

    public BufferCallbackImpl(FrameCapture session, View view, FaceDetectCallback callback) {
        this.session = session;
        this.view = view;
        this.callback = callback;
    }

    @Override
    public final void onGetRgbaFrame(IntBuffer buffer, int videoWidth, int videoHeight) {
        View view = this.view;
        if (buffer != null) {
            try {
                // View tag 2131362430 limits this to one frame per view. Nothing here clears the
                // tag, so later frames fall through untouched.
                if (view.getTag(2131362430) == null) {
                    view.setTag(2131362430, "bitmap-obtained");
                    // onSuccesfull reads results[0] as a Bitmap, so the array holds exactly the
                    // converted frame.
                    Object[] frames = new Object[1];
                    Bitmap videoFrame = Bitmap.createBitmap(videoWidth, videoHeight, Bitmap.Config.ARGB_8888);
                    videoFrame.copyPixelsFromBuffer(buffer);
                    frames[0] = FrameCapture.rotateAndFlip(this.session, videoFrame);
                    this.callback.onSuccesfull(frames);
                }
            } catch (Exception e) {
                CrashReporter.instance.logError(e, false);
            }
        }
    }
}
