/*
 * Handles a dialog button by integer action code: code 0 dismisses the dialog and opens the top-up
 * screen from the given activity, and any other code runs the selection action of the controller
 * owned by a ConfirmDialogClickListener.
 */
package app.ui4;

import android.content.DialogInterface;
import android.content.Intent;

import app.deviceinfo.CrashReporter;

import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.TopUpCoinsActivity;

public final class DialogClickListener implements DialogInterface.OnClickListener {

    public final int action;
    public final Object target;

    public DialogClickListener(Object target, int action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (action) {
            case 0:
                // The target must be a BaseActivity, and CoinDialogs.showCoinPrompt passes the top
                // activity here; the cast runs before the try.
                BaseActivity activity = (BaseActivity) target;
                try {
                    dialog.dismiss();
                    Intent intent = new Intent(activity, TopUpCoinsActivity.class);
                    activity.startActivity(intent);
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                break;
            default:
                try {
                    // For other codes the target is the confirm listener, not the controller,
                    // which is reached through its owner field.
                    MultiSelectController helper = ((ConfirmDialogClickListener) target).owner;
                    MultiSelectController.performSelectionAction(helper);
                } catch (Throwable e) {
                    CrashReporter.instance.logError(e, true);
                }
                break;
        }
    }
}
