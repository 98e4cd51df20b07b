/*
 * Dialog button handler with two forms. Built from an activity (kind 0), it routes to photo
 * validation or a notice; built from a LoadCallback (kind 1), it dismisses the dialog and notifies
 * the callback.
 */
package app.dialogs;

import app.deviceinfo.CrashReporter;
import app.ui4.AppSession;
import app.ui4.LoadCallback;

import android.content.DialogInterface;
import android.content.Intent;

import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.PhotoValidatorActivity;

public final class ValidatorClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object target;



    public ValidatorClickListener(BaseActivity baseActivity) {
        kind = 0;
        AppDialogs dialog = AppDialogs.getInstance();
        target = baseActivity;
    }

    public ValidatorClickListener(LoadCallback displayState) {
        kind = 1;
        target = displayState;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            default:
                try {
                    dialog.dismiss();
                    // A null callback just means the dialog is dismissed. A throwing callback is
                    // logged by the inner catch, after the dialog has already closed.
                    LoadCallback displayState = (LoadCallback) target;
                    try {
                        if (displayState != null)
                            displayState.onSuccesfull();
                    } catch (Exception e) {
                        CrashReporter adapter = CrashReporter.getInstance();
                        adapter.logError(e, true);
                    }
                } catch (Exception e) {
                    CrashReporter adapter = CrashReporter.getInstance();
                    adapter.logError(e, true);
                }
                break;
            case 0:
                try {
                    AppSession currentSession = AppSession.instance;
                    BaseActivity target1 = (BaseActivity) target;
                    // A user with no links, whether a null or an empty array, gets the notice
                    // dialog instead of the validator screen.
                    if (currentSession.currentUser.getLinks() == null || currentSession.currentUser.getLinks().length == 0) {
                        AppDialogs.getInstance().showNoticeDialog();
                    } else {
                        Intent photoValidatorIntent = new Intent(target1, PhotoValidatorActivity.class);
                        target1.startActivity(photoValidatorIntent);
                    }
                    // spareDialog is closed on both paths, after the notice is shown or the
                    // activity is started.
                    AppDialogs.getInstance().spareDialog.dismiss();
                } catch (Exception e) {
                    CrashReporter adapter = CrashReporter.getInstance();
                    adapter.logError(e, true);
                }
                break;
        }
    }
}
