/*
 * Holds the state of a recording overlay on a live broadcast activity: a toggle image view, a
 * progress dialog with its bar, a timer and a CameraRecorder. The image view's r_overlay tag is
 * the selection flag; toggleCameraIcon sets or clears it, and isCameraSelected reads it.
 * showProgressDialog builds the dialog and places it above the image view. When the camera is
 * selected it passes the window attributes to startDownload; otherwise it shows the dialog.
 * progressBar must be set before startDownload, which reads its maximum.
 */
package R;

import android.animation.ValueAnimator;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;

import app.callback.CallbackRouter;
import app.ui.ShowListener;
import app.dialog.AppTask;
import app.media2.CameraRecorder;
import app.deviceinfo.AppUtils;

import com.mobile.eris.R;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;

import java.util.Timer;

public final class RecordingOverlay {
    public CameraRecorder downloader;
    public ImageView imageView;
    public AlertDialog dialog;
    public ProgressBar progressBar;
    public Timer timer;
    public Long profileId;
    public LiveVideoBroadcastActivity activity;
    public long startTime;


    public final boolean isCameraSelected() {
        if (this.imageView.getTag(R.id.r_overlay) != null) {
            return true;
        }
        return false;
    }

    public final void startDownload(WindowManager.LayoutParams layoutParams, CallbackRouter callbackRouter) {
        LiveVideoBroadcastActivity liveVideoBroadcastActivity = this.activity;
        if (this.downloader == null) {
            // The recorder is created once, with both int arguments set to the bar maximum divided
            // by ten (integer division) times 1000; for example, max 300 and max 305 both give
            // 30000.
            int max = this.progressBar.getMax() / 10;
            int i = 1000 * max;
            this.downloader = new CameraRecorder(liveVideoBroadcastActivity, i, i);
        }
        liveVideoBroadcastActivity.showProgressBar();
        Thread thread = new Thread(new AppTask(this, 12, layoutParams, callbackRouter));
        thread.start();
    }

    public final void positionDialog() {
        LiveVideoBroadcastActivity liveVideoBroadcastActivity = this.activity;
        Point screenSize = AppUtils.getScreenSize(liveVideoBroadcastActivity);
        int gap = AppUtils.dpToPx(liveVideoBroadcastActivity, 100);
        int dialogHeight = AppUtils.dpToPx(liveVideoBroadcastActivity, 28);
        WindowManager.LayoutParams attributes = this.dialog.getWindow().getAttributes();
        attributes.gravity = 51;
        int[] location = new int[2];
        this.imageView.getLocationOnScreen(location);
        // The dialog's top sits its own 28 dp height plus 100 dp above the image view's top on
        // screen; for example, view y 1500 at 3 px per dp gives 1500 - 84 - 300 = 1116.
        attributes.y = (location[1] - dialogHeight) - gap;
        attributes.height = dialogHeight;
        if (isCameraSelected()) {
            attributes.width = (int) Math.round(screenSize.x * 0.7d);
        } else {
            attributes.width = (int) Math.round(screenSize.x * 0.7d);
        }
        // Width is 70% of the screen width, rounded, and x is the leftover halved, which centres
        // the dialog; for example, 1080 px gives width 756 and x 162.
        attributes.x = Math.round((screenSize.x - attributes.width) / 2);
        this.dialog.getWindow().setAttributes(attributes);
    }

    public static void showProgressDialog(RecordingOverlay recordingOverlay) {
        Integer layoutId = Integer.valueOf(R.layout.alert_downloading);
        LiveVideoBroadcastActivity liveVideoBroadcastActivity = recordingOverlay.activity;
        View viewFromLayout = liveVideoBroadcastActivity.getViewFromLayout(layoutId, null);
        ProgressBar progressBar = (ProgressBar) viewFromLayout.findViewById(R.id.pbAlert);
        recordingOverlay.progressBar = progressBar;
        // mutate gives this bar its own drawable, so the colour filter does not spread to other
        // views sharing the same drawable state.
        Drawable drawable = progressBar.getProgressDrawable().mutate();
        drawable.setColorFilter(-65536, PorterDuff.Mode.SRC_IN);
        progressBar.setProgressDrawable(drawable);
        AlertDialog.Builder builder = new AlertDialog.Builder(liveVideoBroadcastActivity, R.style.TransparentDialog);
        builder.setView(viewFromLayout);
        if (!liveVideoBroadcastActivity.isFinishing()) {
            recordingOverlay.dialog = builder.create();
            // Clearing dim-behind keeps the broadcast behind the dialog undimmed.
            recordingOverlay.dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            recordingOverlay.dialog.getWindow().setBackgroundDrawable(liveVideoBroadcastActivity.getDrawable(R.drawable.download_progressbar));
            viewFromLayout.measure(0, 0);
            recordingOverlay.dialog.setOnDismissListener(new DismissListener2(0));
            recordingOverlay.positionDialog();
            recordingOverlay.dialog.setOnShowListener(new ShowListener(recordingOverlay, 2));
            // With the camera selected the dialog is not shown here; startDownload receives its
            // window attributes and a CallbackRouter instead.
            if (recordingOverlay.isCameraSelected()) {
                recordingOverlay.startDownload(recordingOverlay.dialog.getWindow().getAttributes(), new CallbackRouter(recordingOverlay, 10));
            } else {
                recordingOverlay.dialog.show();
            }
        }
    }

    public static void toggleCameraIcon(RecordingOverlay recordingOverlay) {
        ImageView imageView2 = recordingOverlay.imageView;
        Object tag = imageView2.getTag(R.id.r_overlay);
        LiveVideoBroadcastActivity liveVideoBroadcastActivity = recordingOverlay.activity;
        // A null tag means not selected: the toggle then sets the tag to "camera" with the camera
        // icon, and otherwise clears it and shows the other icon.
        if (tag == null) {
            imageView2.setTag(R.id.r_overlay, "camera");
            imageView2.setImageDrawable(liveVideoBroadcastActivity.getDrawable(R.drawable.camera));
        } else {
            imageView2.setTag(R.id.r_overlay, null);
            imageView2.setImageDrawable(liveVideoBroadcastActivity.getDrawable(R.drawable.btn_success_round_interactive));
        }
        int[] margins = new int[2];
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) imageView2.getLayoutParams();
        int i = layoutParams.rightMargin;
        // The icon is moved 70 dp past its right side with a negative right margin, then animated
        // over 200 ms back to its previous margin; for example, at 3 px per dp with a prior margin
        // of 16, it goes from -210 to 16.
        layoutParams.rightMargin = AppUtils.dpToPx(imageView2.getContext(), 70) * -1;
        imageView2.setLayoutParams(layoutParams);
        margins[0] = layoutParams.rightMargin;
        margins[1] = i;
        ValueAnimator animator = ValueAnimator.ofInt(margins);
        animator.setDuration(200);
        animator.addUpdateListener(new MarginAnimatorListener(recordingOverlay, layoutParams));
        animator.start();
    }
}
