/*
 * Routes MediaRecorder info events to the code that ends a recording, picking the target by kind.
 * Kind 0 calls stopRecorder and kind 1 calls stopRecording on a CameraRecorder; any other kind
 * calls finishRecording on a CameraPreviewController. Only the max-duration event acts, and other
 * events are ignored.
 */
package app.media2;

import android.media.MediaRecorder;
import android.view.SurfaceHolder;

import app.camera.CameraPreviewController;

public final class RecorderInfoListener implements MediaRecorder.OnInfoListener {

    public final int kind;
    /**
     * Cast by kind when an event arrives, so it must match that kind's type or a
     * ClassCastException follows.
     */
    public final SurfaceHolder.Callback callback;

    public RecorderInfoListener(SurfaceHolder.Callback callback, int kind) {
        this.kind = kind;
        this.callback = callback;
    }

    // 800 is MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED
    @Override
    public final void onInfo(MediaRecorder recorder, int what, int extra) {

        switch (kind) {
            case 0:
                if (what == 800)
                    ((CameraRecorder) callback).stopRecorder();
                return;
            case 1:
                if (what == 800)
                    ((CameraRecorder) callback).stopRecording();
                return;
            default:
                if (what == 800)
                    ((CameraPreviewController) callback).finishRecording();
                return;
        }
    }
}
