/*
 * On click, builds a themed AlertDialog on the owner's activity with a positive
 * DialogActionListener tied back to this listener and a negative DialogDismissListener, both with
 * code 1.
 */
package app.dialog;

import app.deviceinfo.AppUtils;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

public final class ExitDialogListener implements View.OnClickListener {
    public final BuyCoinsScreen owner;

    public ExitDialogListener(BuyCoinsScreen owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        BuyCoinsScreen owner = this.owner;
        AlertDialog.Builder builder = new AlertDialog.Builder(owner.activity, 2132017570);

        builder.setPositiveButton(AppUtils.getString(2131952484), new DialogActionListener(this, 1))
                .setNegativeButton(AppUtils.getString(2131952468), new DialogDismissListener(1));
        builder.setMessage(2131952338);

        // Skipping a finishing activity avoids showing a dialog over a window that is going away.
        if (!owner.activity.isFinishing())
            builder.create().show();
    }
}
