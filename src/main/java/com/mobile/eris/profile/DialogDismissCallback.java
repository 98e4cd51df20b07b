/*
 * Closes an AlertDialog once a load finishes successfully, while a failed load leaves the dialog
 * open. Mode 0 and every other mode take the same steps: dismiss the dialog when one was given,
 * and log any exception the dismiss throws.
 */
package com.mobile.eris.profile;

import androidx.appcompat.app.AlertDialog;

import app.deviceinfo.CrashReporter;
import app.ui4.LoadCallback;

public final class DialogDismissCallback implements LoadCallback {
    public final int mode;
    public final AlertDialog dialog;

    public DialogDismissCallback(AlertDialog alertDialog, int mode) {
        this.mode = mode;
        this.dialog = alertDialog;
    }

    private final void ignoreFailure(Object... args) {
    }

    private final void ignoreSuccess(Object... args) {
    }

    @Override // app.ui4.LoadCallback
    public final void onFailed(Object... args) {
        // On failure only the mode is read, and the dialog is not touched.
        int mode = this.mode;
    }

    @Override // app.ui4.LoadCallback
    public final void onSuccesfull(Object... args) {
        int mode = this.mode;
        AlertDialog alertDialog = this.dialog;
        switch (mode) {
            case 0:
                try {
                    // A null dialog is allowed and simply means there is nothing to close.
                    if (alertDialog != null) {
                        alertDialog.dismiss();
                        return;
                    }
                    return;
                } catch (Exception e) {
                    // Errors from dismiss are logged and swallowed, so they never reach whoever
                    // calls onSuccesfull.
                    CrashReporter.instance.logError(e, true);
                    return;
                }
            default:
                try {
                    if (alertDialog != null) {
                        alertDialog.dismiss();
                        return;
                    }
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }
        }
    }
}
