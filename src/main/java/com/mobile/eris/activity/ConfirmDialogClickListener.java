/*
 * Handles a click in GroupActivity by building a confirmation dialog whose title, message and two
 * button labels come from string resources. The confirm button runs DialogActionListener with this
 * listener and kind 1, and the cancel button runs DialogDismissListener with kind 2.
 */
package com.mobile.eris.activity;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;

public final class ConfirmDialogClickListener implements View.OnClickListener {
    public final GroupActivity activity;

    public ConfirmDialogClickListener(GroupActivity groupActivity) {
        this.activity = groupActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        GroupActivity groupActivity = this.activity;
        try {
            // Any failure while building or showing the dialog is logged through CrashReporter and
            // is not thrown back to the click handler.
            AlertDialog dialog = new AlertDialog.Builder(groupActivity, 2132017570).setPositiveButton(AppUtils.getString(2131952484), new DialogActionListener(this, 1)).setNegativeButton(AppUtils.getString(2131952468), new DialogDismissListener(2)).setTitle(AppUtils.getString(2131952461)).setMessage(AppUtils.getString(2131951949)).create();
            // Showing a dialog on a finishing activity can fail, so the show is skipped in that
            // case and the built dialog is dropped.
            if (!groupActivity.isFinishing()) {
                dialog.show();
            }
        } catch (Throwable th) {
            CrashReporter.instance.logError(th, true);
        }
    }
}
