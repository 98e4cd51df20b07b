/*
 * Handles the photo stack's popup menu. The report item opens the abuse-type picker for the user
 * and photo currently on top, with the code "PH". The method returns false in every case,
 * including after a logged exception.
 */
package com.mobile.eris.activity;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import app.deviceinfo.CrashReporter;

import com.mobile.eris.R;
import com.mobile.eris.profile.ReportProfileTask;

public final class PhotoStackMenuListener implements PopupMenu.OnMenuItemClickListener {
    public final PhotoStackActivity activity;

    public PhotoStackMenuListener(PhotoStackActivity photoStackActivity) {
        this.activity = photoStackActivity;
    }

    @Override // androidx.appcompat.widget.PopupMenu.OnMenuItemClickListener
    public final boolean onMenuItemClick(MenuItem menuItem) {
        PhotoStackActivity photoStackActivity = this.activity;
        try {
            // Any other item is ignored.
            if (menuItem.getItemId() == R.id.menu_report_profile) {
                int i = PhotoStackActivity.loadCount;
                new ReportProfileTask(photoStackActivity, photoStackActivity.getCurrentPhoto().getUserId(), photoStackActivity.getCurrentPhoto().getPhotoId()).showAbuseTypePicker("PH", null);
                return false;
            }
            return false;
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
            return false;
        }
    }
}
