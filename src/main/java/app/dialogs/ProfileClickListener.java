/*
 * Button handler for two AppDialogs prompts: kind 0 closes alertDialog and starts the app update
 * check, and any other kind opens the user-update screen and closes updateDialog.
 */
package app.dialogs;

import app.deviceinfo.CrashReporter;

import android.content.DialogInterface;
import android.content.Intent;

import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.UpdateUserActivity;

public final class ProfileClickListener implements DialogInterface.OnClickListener {
    public final AppDialogs owner;
    public final int kind;
    public final BaseActivity activity;

    public ProfileClickListener(AppDialogs dialog, BaseActivity baseActivity, int importance) {
        kind = importance;
        owner = dialog;
        activity = baseActivity;
    }



    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            default:
                try {
                    // Passes 2 as the activeTabIndex extra for UpdateUserActivity. updateDialog is
                    // closed only after the activity has started without throwing.
                    Intent intent = new Intent(activity, UpdateUserActivity.class);
                    intent.putExtra("activeTabIndex", 2);
                    activity.startActivity(intent);
                    owner.updateDialog.dismiss();
                } catch (Exception e) {
                    CrashReporter adapter = CrashReporter.getInstance();
                    adapter.logError(e, true);
                }
                break;
            case 0:
                try {

                    // Closing comes first; if it throws, the update check is skipped and the error
                    // is logged.
                    owner.alertDialog.dismiss();
                    owner.checkAppUpdate(activity);
                } catch (Exception e) {
                    CrashReporter adapter = CrashReporter.getInstance();
                    adapter.logError(e, true);
                }
                break;
        }
    }
}
