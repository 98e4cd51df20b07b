/*
 * Dismisses the clicked dialog whatever the action code; the code only decides whether a failure
 * from dismiss is caught. Codes 1, 9, 10 and 15 log it, code 1 catching any Throwable and the
 * other three only Exceptions, while every other code lets it propagate.
 */
package com.mobile.eris.profile;

import android.content.DialogInterface;

import app.deviceinfo.CrashReporter;

public final class DismissDialogListener implements DialogInterface.OnClickListener {
    public final int action;

    public DismissDialogListener(int action) {
        this.action = action;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (this.action) {
            case 0:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 11:
            case 12:
            case 13:
            case 14:
            case 16:
            // The listed codes and any code not named elsewhere share this path with no error
            // handling.
            default:
                dialog.dismiss();
                return;
            case 1:
                try {
                    dialog.dismiss();
                    return;
                } catch (Throwable e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }
            case 9:
            case 10:
            case 15:
                try {
                    dialog.dismiss();
                    return;
                } catch (Exception e2) {
                    CrashReporter.instance.logError(e2, true);
                    return;
                }
        }
    }
}
