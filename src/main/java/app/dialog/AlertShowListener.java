/*
 * Opens a confirmation AlertDialog on the owner screen's context whenever a view is clicked. The
 * positive button runs DialogActionListener action 0 with this listener as its target, which
 * clears the owner's canvas, refreshes its tools and cancels the dialog. The negative button runs
 * DialogDismissListener action 0, which only cancels. Any exception while building or showing the
 * dialog is logged.
 */
package app.dialog;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

public final class AlertShowListener implements View.OnClickListener {
    /**
     * DialogActionListener action 0 reads this field back to reach the canvas it clears.
     */
    public final BuyCoinsScreen owner;

    public AlertShowListener(BuyCoinsScreen buyCoinsScreen) {
        this.owner = buyCoinsScreen;
    }

    @Override
    public final void onClick(View view) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this.owner.context, 2132017575);
            builder.setMessage(2131952337);
            builder.setPositiveButton(AppUtils.getString(2131952484), new DialogActionListener(this, 0));
            builder.setNegativeButton(AppUtils.getString(2131952468), new DialogDismissListener(0));
            builder.create().show();
            return;
        }
        catch (Exception exception) {
            CrashReporter.instance.logError(exception, true);
            return;
        }
    }
}
