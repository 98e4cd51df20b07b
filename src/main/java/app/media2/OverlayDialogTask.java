/*
 * Builds and shows a camera preview dialog for a CameraRecorder. run() inflates a layout that
 * holds a SurfaceView and opens the camera so the recorder's preview size is known. It sizes the
 * view from that preview size and either the screen or the optional anchor params, then registers
 * the recorder as the surface's holder callback. The view is wrapped in an AlertDialog stored in
 * recorder.progressDialog. With anchor params, the dialog window copies their gravity and x and is
 * offset from their y; any exception goes to CrashReporter instead of propagating.
 */
package app.media2;

import R.FrameSize;

import android.graphics.Point;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;

public final class OverlayDialogTask implements Runnable {

    public final CameraRecorder host;
    /**
     * Optional anchor window params; null means the preview is centered and sized from the screen
     * height.
     */
    public final WindowManager.LayoutParams params;

    public OverlayDialogTask(CameraRecorder cameraRecorder, WindowManager.LayoutParams layoutParams) {
        this.host = cameraRecorder;
        this.params = layoutParams;
    }

    @Override
    public final void run() {
        CameraRecorder recorder = this.host;
        android.view.WindowManager.LayoutParams params2 = this.params;
        try {
            AppUtils.recordEvent(249);
            View content = recorder.activity.getViewFromLayout(Integer.valueOf(2131558749), null);
            SurfaceView surface = (SurfaceView) content.findViewById(2131364753);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) surface.getLayoutParams();
            // The SurfaceView may have no params yet, so a wrap-content RelativeLayout params
            // object is used instead; the same object is later set on the inflated root view, not
            // on the surface.
            if (layoutParams == null) {
                layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            }

            Point size = AppUtils.getScreenSize(surface.getContext());
            // recorder.previewSize is read only after openCamera(recorder) has run.
            CameraRecorder.openCamera(recorder);
            // keep the preview's aspect ratio: half the screen height when unanchored, else the anchor's width
            if (params2 == null) {
                int h = size.y / 2;
                FrameSize previewSize = recorder.previewSize;
                // Example: a screen height of 1920 gives h = 960, and a 1280x720 preview gives
                // width = round(960 * 720 / 1280) = 540, so the view is 540x960 with the preview's
                // sides swapped; float math keeps the fraction until rounding.
                layoutParams.width = Math.round(((float) h * (float) previewSize.height) / (float) previewSize.width);
                layoutParams.height = h;
            } else {
                layoutParams.width = params2.width;
                FrameSize previewSize = recorder.previewSize;
                // Example: an anchor width of 400 with a 1280x720 preview gives height = round(400
                // * 1280 / 720) = round(711.1) = 711.
                layoutParams.height = Math.round(((float) layoutParams.width * (float) previewSize.width) / (float) previewSize.height);
            }

            content.setLayoutParams(layoutParams);
            // CameraRecorder is registered as a SurfaceHolder.Callback, so it receives this
            // surface's lifecycle events.
            surface.getHolder().addCallback(recorder);
            AlertDialog.Builder rlLayoutParams = new AlertDialog.Builder(recorder.activity, 2132017574);
            rlLayoutParams.setView(content);
            // Stored on the recorder, replacing any earlier dialog reference held there.
            recorder.progressDialog = rlLayoutParams.create();
            Window win = recorder.progressDialog.getWindow();
            WindowManager.LayoutParams params = win.getAttributes();
            if (params2 != null) {
                params.gravity = params2.gravity;
                params.x = params2.x;
                // The computed preview height is subtracted so the window is shifted by its own
                // height relative to the anchor's y.
                params.y = params2.y - layoutParams.height;
                Window win2 = recorder.progressDialog.getWindow();
                win2.setAttributes(params);
            } else {
                params.gravity = Gravity.CENTER;
            }

            AlertDialog win3 = recorder.progressDialog;
            win3.setOwnerActivity(recorder.activity);
            // Showing a dialog for a finishing activity can fail with a window token error, so the
            // built dialog is left unshown in that case.
            if (!recorder.activity.isFinishing()) {
                AlertDialog win4 = recorder.progressDialog;
                win4.show();
                return;
            }
            return;
        } catch (Exception exc) {
            // Failures such as a missing view or a camera error end the task without a dialog.
            CrashReporter.instance.logError(exc, true);
            return;
        }
    }
}
