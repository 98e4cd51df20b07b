/*
 * Opens a purchase or upgrade screen from the profile editor when a control is tapped. Mode 0 and
 * any mode above 2 open VipActivity, mode 1 opens BoostUpProfileActivity and mode 2 opens
 * TopUpCoinsActivity. The intent is started through the owning ProfileEditFragment, and any
 * failure is logged so the tap does nothing.
 */
package com.mobile.eris.profile;

import android.content.Intent;
import android.view.View;

import app.deviceinfo.CrashReporter;

import com.mobile.eris.activity.BoostUpProfileActivity;
import com.mobile.eris.activity.TopUpCoinsActivity;
import com.mobile.eris.activity.VipActivity;

public final class ProfileNavClickListener implements View.OnClickListener {
    public final int mode;
    public final ProfileEditFragment owner;
    /**
     * The view given at construction, not the clicked one, supplies the Context for each intent.
     */
    public final View view;

    public ProfileNavClickListener(ProfileEditFragment fragment, View view, int mode) {
        this.mode = mode;
        this.owner = fragment;
        this.view = view;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View clicked) {
        int mode = this.mode;
        View anchor = this.view;
        switch (mode) {
            case 0:
                try {
                    Intent intent = new Intent(anchor.getContext(), VipActivity.class);
                    ProfileEditFragment profileEditFragment = this.owner;
                    // Launching through the fragment requires it to be attached to its host. If it
                    // is not, Fragment.startActivity throws, and the exception is logged.
                    profileEditFragment.startActivity(intent);
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }
            case 1:
                try {
                    Intent intent2 = new Intent(anchor.getContext(), BoostUpProfileActivity.class);
                    ProfileEditFragment profileEditFragment2 = this.owner;
                    profileEditFragment2.startActivity(intent2);
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }
            case 2:
                try {
                    Intent intent3 = new Intent(anchor.getContext(), TopUpCoinsActivity.class);
                    ProfileEditFragment profileEditFragment3 = this.owner;
                    profileEditFragment3.startActivity(intent3);
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }
            // Values such as 3 or -1 land here and act exactly as mode 0 does.
            default:
                try {
                    Intent intent4 = new Intent(anchor.getContext(), VipActivity.class);
                    ProfileEditFragment profileEditFragment4 = this.owner;
                    profileEditFragment4.startActivity(intent4);
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }
        }
    }
}
