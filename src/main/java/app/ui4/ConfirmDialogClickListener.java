/*
 * On click, shows a dialog that the user cannot dismiss by tapping outside it; its message states
 * how many items the owner has selected. The delete button hands control to a DialogClickListener
 * bound to this listener with mode 1, and cancel just closes the dialog.
 */
package app.ui4;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.mobile.eris.R;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;

public final class ConfirmDialogClickListener implements View.OnClickListener {
    public final MultiSelectController owner;

    public ConfirmDialogClickListener(MultiSelectController owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(owner.activity, R.style.AlertStyle);
            // The count is read once, when the dialog opens, so the message does not change if the
            // selection changes later.
            builder.setMessage(AppUtils.getString(R.string.str_delete_conf_n, owner.selectedItems.size()))
                    .setCancelable(false)
                    .setPositiveButton(AppUtils.getString(R.string.str_delete), new DialogClickListener(this, 1))
                    .setNegativeButton(AppUtils.getString(R.string.str_cancel), null).show();
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }
}
