/*
 * Handles a click by building an AlertDialog on whichever activity ActivityTracker reports as
 * topmost, filling its buttons, title and message from string resources, then showing it. Every
 * failure, including a null top activity, is caught and logged instead of thrown.
 */
package R;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.dialog.DialogActionListener;
import app.ui4.ActivityTracker;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;

/**
 * Opens a confirm dialog on the topmost tracked activity. Confirming goes to
 * app.dialog.DialogActionListener in mode 10; cancelling only dismisses.
 */
public final class ConfirmDialogClickListener2 implements View.OnClickListener {
    /**
     * Public so code holding this listener, such as the confirm handler built in onClick, can
     * reach the panel.
     */
    public final UserPickerPanel owner;

    public ConfirmDialogClickListener2(UserPickerPanel activity) {
        this.owner = activity;
    }

    @Override
    public final void onClick(View view) {
        try {
            Activity topActivity = ActivityTracker.getTopActivity();
            // Theme resource handed to the builder; it sets the dialog's look, not its text.
            int dialogStyle = 2132017570;

            AlertDialog.Builder builder = new AlertDialog.Builder(topActivity, dialogStyle);
            int okTextId = 2131952484;
            String okText = AppUtils.getString(okTextId);
            DialogActionListener listener = new DialogActionListener(this, 10);
            AlertDialog.Builder positiveBtn = builder.setPositiveButton(okText, listener);

            int cancelTextId = 2131952468;
            String cancelText = AppUtils.getString(cancelTextId);
            // The negative button gets its own listener in mode 24, separate from the confirm
            // path.
            DialogDismissListener dismissListener = new DialogDismissListener(24);
            positiveBtn.setNegativeButton(cancelText, dismissListener);

            int titleId = 2131952461;
            String title = AppUtils.getString(titleId);
            builder.setTitle(title);

            int messageId = 2131951930;
            String message = AppUtils.getString(messageId);
            builder.setMessage(message);

            AlertDialog dialog = builder.create();

            // Showing a dialog on an activity that is finishing can fail with a window error, so
            // in that case the dialog is created but left unshown.
            boolean isFinishing = topActivity.isFinishing();
            if (!isFinishing) {
                dialog.show();
            }
        } catch (Throwable t) {
            CrashReporter.instance.logError(t, true);
        }
    }
}
