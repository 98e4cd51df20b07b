package com.mobile.eris.activity;

import android.content.DialogInterface;

import app.deviceinfo.CrashReporter;

/**
 * Closes the dialog whose button was pressed; the mode only chooses between dismiss and cancel.
 * Modes 7 and 8 call cancel, which runs any OnCancelListener set on the dialog and then closes it.
 * Every other value, including ones above 11 that reach the default branch, calls dismiss. Mode 9
 * is the only one that catches and logs an exception from dismiss.
 */
public final class DialogDismissListener 
implements DialogInterface.OnClickListener {

    public final int mode;

    public DialogDismissListener(int mode) {
        this.mode = mode;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int n) {
        switch (mode) {
            case 0:
                dialog.dismiss();
                break;
            case 1:
                dialog.dismiss();
                break;
            case 2:
                dialog.dismiss();
                break;
            case 3:
                dialog.dismiss();
                break;
            case 4:
                dialog.dismiss();
                break;
            case 5:
                dialog.dismiss();
                break;
            case 6:
                dialog.dismiss();
                break;
            case 7:
               // Calls cancel rather than dismiss, so an OnCancelListener on the dialog is
               // notified.
               dialog.cancel();
                break;
            case 8:
               dialog.cancel();
                break;
            case 9:
                try {
                    dialog.dismiss();
                } catch (final Exception ex) {
                    CrashReporter.instance.logError(ex, true);
                }
                break;
            case 10:
                dialog.dismiss();
                break;
            case 11:
                dialog.dismiss();
                break;
            default:
                dialog.dismiss();
                break;
        }
    }
}
