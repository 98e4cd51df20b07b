/*
 * Dialog button handler whose action code decides what follows the click. 0 opens photo validation
 * when the current user has photos and a notice dialog otherwise; 1 opens the VIP screen; any
 * other value finishes the activity. Each branch dismisses the dialog first and sends any
 * exception to the crash reporter.
 */
package app.ui;

import android.content.DialogInterface;
import android.content.Intent;

import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.PhotoValidatorActivity;
import com.mobile.eris.activity.VipActivity;

import app.deviceinfo.CrashReporter;
import app.dialogs.AppDialogs;
import app.ui4.AppSession;

public final class DialogClickHandler implements DialogInterface.OnClickListener {

    public final int action;
    public final BaseActivity activity;

    public DialogClickHandler(BaseActivity baseActivity, int type) {
        action = type;
        activity = baseActivity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {

        int i = action;
        if (i == 0) {
            BaseActivity baseActivity = activity;
            try {
                dialog.dismiss();
                AppSession appSession = AppSession.instance;
                // i is reused as a flag: 1 only when the photo array exists and is non-empty; a
                // null or zero-length array both give 0 and lead to the notice dialog.
                if (appSession.currentUser.getPhotos() != null)
                if (appSession.currentUser.getPhotos().length != 0)
                    i = 1;
                    else i = 0;
                else i = 0;

                if (i != 0) {
                    Intent intent = new Intent(baseActivity, PhotoValidatorActivity.class);
                    baseActivity.startActivity(intent);
                } else
                    AppDialogs.INSTANCE.showNoticeDialog();
            } catch (Exception exception) {
                CrashReporter.instance.logError(exception, true);
            }
        } else if (i == 1) {
            BaseActivity activity1 = activity;
            try {
                dialog.dismiss();
                Intent intent = new Intent(activity1, VipActivity.class);
                activity1.startActivity(intent);
            } catch (Exception exception) {
                CrashReporter.instance.logError(exception, true);
            }
        } else {
            try {
                dialog.dismiss();
                // Finishing closes the activity that built this handler, not just the dialog.
                activity.finish();
            } catch (Exception exception) {
                CrashReporter.instance.logError(exception, true);
            }
        }
    }
}
