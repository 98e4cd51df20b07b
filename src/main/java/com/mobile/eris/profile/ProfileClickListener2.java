/*
 * Click listener shared by two fields of ProfileEditFragment2, with mode choosing the action. Mode
 * 0 opens LocationSelectorActivity with the current user's country code, and the result comes back
 * under request code 7. Any other mode only shows a toast. Neither path does anything when the
 * fragment has no updateUserActivity.
 */
package com.mobile.eris.profile;

import android.content.Intent;
import android.view.View;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.ui4.AppSession;

import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.LocationSelectorActivity;

public final class ProfileClickListener2 implements View.OnClickListener {
    public final int mode;
    public final ProfileEditFragment2 fragment;

    public ProfileClickListener2(ProfileEditFragment2 activity, int mode) {
        this.mode = mode;
        this.fragment = activity;
    }

    @Override
    public final void onClick(View v) {
        // Typed as the superclass because updateUserActivity is read from UpdateUserFragment.
        UpdateUserFragment fragment;
        switch (this.mode) {
            case 0:
                fragment = this.fragment;
                try {
                    if (fragment.updateUserActivity != null) {
                        Intent intent = new Intent(v.getContext(), LocationSelectorActivity.class);
                        intent.putExtra("COUNTRY_CODE", AppSession.instance.currentUser.getCountryCode());
                        fragment.updateUserActivity.startActivityForResult(intent, 7);
                    }
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                break;
            // Every mode other than 0 ends here; setupViews uses mode 1 for the gender field.
            default:
                fragment = this.fragment;
                try {
                    BaseActivity activity = fragment.updateUserActivity;
                    if (activity != null) {
                        activity.showToast(AppUtils.getString(2131952956));
                    }
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                break;
        }
    }
}
