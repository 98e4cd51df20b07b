package com.mobile.eris.profile;

import app.deviceinfo.CrashReporter;

import com.mobile.eris.activity.ActivityCallbacks;
import com.mobile.eris.activity.UpdateUserActivity;

/**
 * The answer to the camera and storage permissions that the photos tab asks for while the user
 * has no photo: once granted, the photo picker opens (request 3, which UpdateUserActivity hands to
 * the photos fragment's helper).
 */
public final class ShowAvatarRunnable implements ActivityCallbacks {
    public final ProfilePhotosFragment fragment;
    public final UpdateUserActivity activity;

    public ShowAvatarRunnable(ProfilePhotosFragment fragment, UpdateUserActivity activity) {
        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    public void onAction() {
        try {
            activity.startActivityForResult(fragment.getAdapterHelper().buildPickerIntent(false, false, false, false), 3);
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onReset() {
    }
}
