/*
 * On click, shows an alert dialog on the profile's activity. Its confirm button is wired to
 * DialogActionListener in mode 3, its cancel button to DismissDialogListener in mode 6, and it
 * carries a fixed message. Nothing is shown once the activity is finishing, and any exception is
 * sent to the crash reporter.
 */
package com.mobile.eris.profile;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;

public final class ProfileDialogClickListener implements android.view.View.OnClickListener {
    public final PersonProfile profile;
    public final String value;

    public ProfileDialogClickListener(PersonProfile r, String str) {
        this.profile = r;
        this.value = str;
    }

    @Override
    public final void onClick(View view) {
        PersonProfile profile = this.profile;
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(profile.activity, 2132017570);
            builder.setPositiveButton(AppUtils.getString(2131952484), new DialogActionListener(this, 3))
                    .setNegativeButton(AppUtils.getString(2131952468), new DismissDialogListener(6));
            builder.setMessage(AppUtils.getString(2131952866));
            if (profile.activity.isFinishing()) {
                return;
            }
            builder.create().show();
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }
}
