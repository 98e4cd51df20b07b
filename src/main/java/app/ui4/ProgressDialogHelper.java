/*
 * Builds and drives a modal circular progress dialog for a BaseActivity. createConfig links a new
 * ProgressConfig and helper to each other; the caller fills in the config and then calls show or
 * setDismissible. Those calls inflate the layout, read the title, maximum, cancel and
 * cancel-button settings from the config, and keep the created views in fields. The progress,
 * completion and failure methods all use those views, so they must only run after show. The finish
 * methods make the dialog cancelable and change its message.
 */
package app.ui4;

import android.os.Handler;
import app.net.DeferredTask;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import progress.ValueFormat;

import com.mobile.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.custom.circleprogress.CircleProgressView;

public final class ProgressDialogHelper {
    public AlertDialog dialog;
    public BaseActivity activity;
    public CircleProgressView progressView;
    public TextView cancelView;
    public TextView messageView;
    public ProgressConfig config;
    public ProgressListener listener;
    /**
     * Running total used only by addProgress; setProgress does not change it.
     */
    public float progress = 0.0f;

    /**
     * The caller reaches the new helper only through the returned config's dialogHelper field.
     */
    public static ProgressConfig createConfig(BaseActivity baseActivity) {
        ProgressConfig progressConfig = new ProgressConfig();
        ProgressDialogHelper progressDialogHelper = new ProgressDialogHelper();
        progressDialogHelper.progress = 0.0f;
        progressDialogHelper.config = progressConfig;
        progressDialogHelper.activity = baseActivity;
        progressConfig.dialogHelper = progressDialogHelper;
        return progressConfig;
    }

    /** Shows the dialog (not spinning), which a back press or a touch outside may close or not. */
    public final void setDismissible(boolean dismissible) {
        this.config.cancelable = dismissible;
        show(false);
    }

    /**
     * Switches to the finished message and lets the user dismiss the dialog. It then tells the
     * listener, if set, with the config's callbackId, and posts a DeferredTask for this helper 500
     * ms later on the calling thread's Handler.
     */
    public final void finishAndNotify() {
        this.messageView.setText(AppUtils.getString(2131952657));
        this.dialog.setCancelable(true);
        ProgressListener progressListener = this.listener;
        if (progressListener != null) {
            progressListener.onCompleted(this.config.callbackId);
        }
        new Handler().postDelayed(new DeferredTask(this, 3), 500L);
    }

    public final void showCompleted() {
        try {
            this.messageView.setText(AppUtils.getString(2131952658));
            this.dialog.setCancelable(true);
            this.cancelView.setVisibility(View.VISIBLE);
            CircleProgressView circleProgressView = this.progressView;
            // The bar is animated to its maximum, and the dialog is dismissed right after in the
            // same call.
            circleProgressView.setValueAnimated(circleProgressView.getMaxValue());
            this.dialog.dismiss();
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    public final void showFailed() {
        this.messageView.setText(AppUtils.getString(2131952659));
        this.dialog.setCancelable(true);
    }

    /**
     * Adds to the running total, caps it at the view's maximum and animates over 100 ms. Example:
     * a total of 90 with a maximum of 100 and an amount of 25 gives 115, which is stored and shown
     * as 100.
     */
    public final void addProgress(float amount) {
        try {
            float total = this.progress + amount;
            this.progress = total;
            if (total > this.progressView.getMaxValue()) {
                this.progress = this.progressView.getMaxValue();
            }
            this.progressView.animateValue(100L, this.progress);
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Sets an absolute value capped at the maximum; a duration of 0 jumps there, and any other
     * duration animates.
     */
    public final void setProgress(float value, int duration) {
        if (value > this.progressView.getMaxValue()) {
            value = this.progressView.getMaxValue();
        }
        if (duration == 0) {
            this.progressView.setValue(value);
        } else {
            this.progressView.animateValue(duration, value);
        }
    }

    /**
     * Every call inflates a new layout and replaces the dialog and view fields, so later calls act
     * on the newest dialog.
     */
    public final void show(boolean spinning) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity, R.style.app_alertDialogTheme);
        View viewFromLayout = this.activity.getViewFromLayout(Integer.valueOf(R.layout.circular_progressbar_layout), null);
        this.messageView = (TextView) viewFromLayout.findViewById(R.id.progress_text_view);
        this.progressView = (CircleProgressView) viewFromLayout.findViewById(R.id.circleView);
        this.cancelView = (TextView) viewFromLayout.findViewById(R.id.cancel_text_view);
        this.messageView.setText(this.config.title);
        this.progressView.setValue(0.0f);
        this.progressView.setMaxValue(this.config.maxValue);
        // The value text is always in percent mode.
        this.progressView.setTextMode(ValueFormat.PERCENT);
        if (spinning) {
            this.progressView.spin();
        }
        this.cancelView.setOnClickListener(new ActionClickListener(this, 1));
        if (!this.config.showCancelButton) {
            this.cancelView.setVisibility(View.GONE);
        }
        this.progressView.setShowTextWhileSpinning(true);
        builder.setView(viewFromLayout);
        AlertDialog create = builder.create();
        this.dialog = create;
        viewFromLayout.setTag(create);
        // Only false is applied, because a new AlertDialog is cancelable by default.
        if (!this.config.cancelable) {
            this.dialog.setCancelable(false);
        }
        // For a finishing activity, the dialog and views are still assigned but nothing is shown.
        if (this.activity.isFinishing()) {
            return;
        }
        this.dialog.show();
    }
}
