/*
 * Routes a dialog button press to one of six actions, chosen by the mode given at construction,
 * and casts target to the type that mode expects. Modes 1 and 3 hand the work, with an activity
 * and a numeric action code, to the ImageLoader held in MainActivity.appState.activityRef. The
 * other modes open the top-up screen, close an activity or end the process. Exceptions raised
 * inside each branch's try are logged to CrashReporter and are not passed back to the dialog.
 */
package com.mobile.eris.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Process;

import app.storage.ImageLoader;
import app.deviceinfo.CrashReporter;

public final class DialogActionListener 
implements DialogInterface.OnClickListener {

    /**
     * Picks the branch in onClick. Values 0 to 4 are explicit, and any other value is handled as
     * the media edit case.
     */
    public final int mode;
    /**
     * Kept as Object because each mode casts it to a different type. Mode and target must be
     * paired as the branches expect, or the cast throws ClassCastException.
     */
    public final Object target;

    public DialogActionListener(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int n) {
        final Object target = this.target;

        switch (mode) {
            case 0: {
                final BaseActivity baseActivity = (BoostUpProfileActivity) target;
                try {
                    // Dismisses the dialog before starting the top-up screen. If dismiss throws,
                    // the screen is not started.
                    dialog.dismiss();
                    baseActivity.startActivity(new Intent(baseActivity, TopUpCoinsActivity.class));
                } catch (final Exception ex) {
                    CrashReporter.instance.logError(ex, true);
                }
                break;
            }
            case 1: {
                final ConfirmDialogClickListener confirmDialogClickListener = (ConfirmDialogClickListener) target;
                try {
                    ((ImageLoader) MainActivity.appState.activityRef).execute(confirmDialogClickListener.activity, 100, true);
                } catch (final Exception ex2) {
                    CrashReporter.instance.logError(ex2, true);
                }
                dialog.dismiss();
                break;
            }
            case 2: {
                try {
                    ((DrawerBaseActivity) target).moveTaskToBack(true);
                    Process.killProcess(Process.myPid());
                    System.exit(1);
                } catch (final Exception ex2) {
                    CrashReporter.instance.logError(ex2, true);
                }
                break;
            }
            case 3: {
                final PhoneNumberClickListener phoneNumberClickListener = (PhoneNumberClickListener) target;
                try {
                    ((ImageLoader) MainActivity.appState.activityRef).execute(phoneNumberClickListener.activity, 25, true, phoneNumberClickListener.activity.selectedCountryCode);
                } catch (final Throwable throwable) {
                    CrashReporter.instance.logError(throwable, true);
                }
                break;
            }
            case 4: {
                try {
                    ((StoryDefinitionActivity) target).finish();
                    dialog.dismiss();
                } catch (final Exception ex) {
                    CrashReporter.instance.logError(ex, true);
                }
                break;
            }
            default: {
                try {
                    ((UMediaEditActivity) target).finish();
                    dialog.dismiss();
                } catch (final Exception ex) {
                    CrashReporter.instance.logError(ex, true);
                }
                break;
            }
        }
    }
}
