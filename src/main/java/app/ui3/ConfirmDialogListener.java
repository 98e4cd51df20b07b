/*
 * Shows a themed two-button confirmation dialog when clicked. The positive button goes to a
 * DialogActionListener holding this listener with code 13 and the negative button to a
 * DialogDismissListener with code 17. Any failure to build or show the dialog is logged.
 */
package app.ui3;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.dialog.DialogActionListener;
import R.DialogDismissListener;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

public final class ConfirmDialogListener implements View.OnClickListener {

    public final PuzzleGame board;

    public ConfirmDialogListener(PuzzleGame board) {
        this.board = board;
    }

    @Override
    public final void onClick(View view) {
        try {
            // The dialog is built on the board's activity, so that activity must still be usable
            // when the click arrives.
            AlertDialog.Builder builder = new AlertDialog.Builder(this.board.activity, 2132017570);
            builder.setTitle(AppUtils.getString(2131952461));
            builder.setMessage(AppUtils.getString(2131952246));
            builder.setPositiveButton(AppUtils.getString(2131952484), new DialogActionListener(this, 13));
            builder.setNegativeButton(AppUtils.getString(2131952468), new DialogDismissListener(17));
            AlertDialog dialog = builder.create();
            dialog.show();
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }
}
