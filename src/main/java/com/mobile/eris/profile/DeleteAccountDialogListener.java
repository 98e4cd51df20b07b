/*
 * Handles a button of the delete-account dialog shown by ProfileEditFragment. Mode 0 only closes
 * the dialog. Any other mode deletes the account and then closes the dialog.
 */
package com.mobile.eris.profile;

import android.content.DialogInterface;

import app.deviceinfo.CrashReporter;

public final class DeleteAccountDialogListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final ProfileEditFragment owner;

    public DeleteAccountDialogListener(ProfileEditFragment fragment, int mode) {
        this.mode = mode;
        this.owner = fragment;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.mode) {
            case 0:
                this.owner.dialog.dismiss();
                return;
            default:
                ProfileEditFragment profileEditFragment = this.owner;
                try {
                    // The dialog is dismissed only after deleteAccount returns. If deleteAccount
                    // throws, the error is logged and the dialog stays open.
                    profileEditFragment.deleteAccount();
                    profileEditFragment.dialog.dismiss();
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }
        }
    }
}
