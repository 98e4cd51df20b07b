/*
 * Records which tab of the user update screen is active. When the tab at index 5 is selected, it
 * checks the permission to post notifications and, if that is not granted, asks the activity to
 * handle it.
 */
package com.mobile.eris.activity;

import androidx.viewpager.widget.ViewPager;

import app.deviceinfo.CrashReporter;

public final class UpdateUserPageChangeListener 
implements ViewPager.OnPageChangeListener {

    public final UpdateUserActivity activity;

    public UpdateUserPageChangeListener(UpdateUserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageScrollStateChanged(final int n) {
    }

    @Override
    public void onPageScrolled(final int n, final float n2, final int n3) {
    }

    @Override
    public void onPageSelected(final int n) {
        // Set for every tab before the check, so activeTabIndex stays current even when the method
        // returns early.
        activity.activeTabIndex = n;
        if (n != 5) {
            return;
        }

        try {
            // If the permission is already granted, nothing more is done.
            if (activity.permissionGranted("android.permission.POST_NOTIFICATIONS")) {
                return;
            }
            activity.handleNotGrantedPermission("android.permission.POST_NOTIFICATIONS");
        }
        catch (final Exception ex) {
            CrashReporter.instance.logError(ex, true);
        }
    }
}
