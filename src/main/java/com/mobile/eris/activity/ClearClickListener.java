package com.mobile.eris.activity;

import android.content.DialogInterface;

import app.deviceinfo.CrashReporter;
import app.storage.ImageLoader;
import app.ui4.LoginManager;

/**
 * Positive button of the sign-out dialog. Mode 2 closes the dialog and sends the sign-out request
 * (task 49) for the login manager; its answer clears the session through MainActivity.logout. Task
 * 50, sent by the settings item, does the same and then opens the login screen.
 */
public final class ClearClickListener implements DialogInterface.OnClickListener {
    public final DrawerBaseActivity activity;
    public final int mode;

    public ClearClickListener(DrawerBaseActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        switch (this.mode) {
            case 2: {
                try {
                    dialog.dismiss();
                    LoginManager loginManager = (LoginManager) MainActivity.appState.host;
                    ((ImageLoader) MainActivity.appState.activityRef).execute(loginManager, 49, true);
                } catch (final Throwable e) {
                    CrashReporter.instance.logError(e, true);
                }
                break;
            }
            default:
                dialog.dismiss();
                break;
        }
    }
}
