/*
 * Grabs the current video frame from a player, a surface renderer or a camera view and hands it to
 * a FaceDetectCallback. SurfaceView frames are copied asynchronously with PixelCopy, with the
 * result delivered on the main looper. TextureView frames are read synchronously and scaled to
 * FRAME_WIDTH. Camera views get a buffer callback that delivers frames later. rotateAndFlip
 * shrinks a bitmap and reorients it, overwriting the capture's transform field on each call.
 */
package app.capture;

import app.gifts.ActionDispatcher;
import R.ListItemHolder;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.view.PixelCopy;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;

import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.mobile.eris.custom.CustomSurfaceViewRenderer;

import net.midezo.yasea.SrsCameraView;
import net.midezo.yasea.SrsEncoder;

public final class FrameCapture {
    public static final int FRAME_WIDTH = SrsEncoder.FACE_DETECT_WIDTH;

    public boolean capturing;
    public Thread worker;
    public Matrix transform;
    public ActionDispatcher host;
    public SrsCameraView cameraView;
    public int retries;
    public long frameTime;

    public static void captureSnapshot(ListItemHolder holder, FrameCapture capture, View view) {
        // With no view there is nothing to sample, so the host's overlay is cleared instead, which
        // requires host.secondary to be a FlyingObjectController.
        if (view == null) {
            FlyingObjectController overlay = (FlyingObjectController) capture.host.secondary;
            overlay.clearOverlay(false);
            return;
        }

        FaceDetectCallback callback = new FaceDetectCallback(holder, capture, view);

        if (view instanceof StyledPlayerView || view instanceof CustomSurfaceViewRenderer) {
            View videoView;
            if (view instanceof CustomSurfaceViewRenderer) {
                videoView = view;
            } else {
                videoView = ((StyledPlayerView) view).getVideoSurfaceView();
            }

            int width = view.getWidth();
            int height = view.getHeight();
            if ((videoView instanceof SurfaceView)) {
                SurfaceView surView = (SurfaceView) videoView;

                // PixelCopy needs a live surface, so an invalid one fails the callback at once
                // instead of copying.
                if (surView.getHolder().getSurface().isValid()) {

                    // The target bitmap takes the outer view's width and height, not the
                    // surface's.
                    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    PixelCopy.request(surView, bitmap, new PixelCopyCallback(capture, bitmap, callback), new Handler(Looper.getMainLooper()));
                } else {
                    callback.onFailed();
                }
            } else if ((videoView instanceof TextureView)) {

                TextureView surView = (TextureView) videoView;
                Bitmap bitmap = surView.getBitmap(width, height);
                if (bitmap != null) {
                    // Keeps the aspect ratio at FRAME_WIDTH wide: a 1080×1920 frame with
                    // FRAME_WIDTH 320 gives 320×(1920/1080)=568.9, truncated to 568.
                    Bitmap bitmap2 = Bitmap.createScaledBitmap(bitmap, FRAME_WIDTH, (int) ((FRAME_WIDTH * ((float) bitmap.getHeight() / bitmap.getWidth()))), true);
                    bitmap.recycle();
                    callback.onSuccesfull(new Object[]{bitmap2});
                } else {
                    callback.onFailed();
                }
            }

        } else if (view instanceof SrsCameraView) {
            capture.cameraView = (SrsCameraView) view;
            view.setTag(2131362430, null);

            // The buffer callback is installed only when none is set, so repeated snapshots don't
            // replace one already waiting for frames.
            if (capture.cameraView.getBufferCallback() == null) {
                capture.cameraView.setBufferCallback(new BufferCallbackImpl(capture, view, callback));
            }
        }

    }

    public static Bitmap rotateAndFlip(FrameCapture capture, Bitmap source) {
        // Height is FRAME_WIDTH times source width over source height, so a 640×480 source with
        // FRAME_WIDTH 320 becomes 320×426. The source is recycled here and must not be used by the
        // caller afterwards.
        Bitmap scaled = Bitmap.createScaledBitmap(source, FRAME_WIDTH, (int) ((FRAME_WIDTH * ((float) source.getWidth() / source.getHeight()))), true);
        source.recycle();
        capture.transform = new Matrix();
        capture.transform.postRotate(180);
        // Rotating 180° and then mirroring x nets out to a vertical flip, and createBitmap shifts
        // the transformed result back to the origin.
        capture.transform.postScale(-1, 1, scaled.getWidth(), scaled.getHeight());
        Bitmap rotated = Bitmap.createBitmap(scaled, 0, 0, scaled.getWidth(), scaled.getHeight(), capture.transform, true);
        scaled.recycle();
        return rotated;
    }
}
