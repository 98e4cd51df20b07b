/*
 * Handles the photo screen's popup menu. Two items send action codes 9 and 10, with context, to
 * the ImageLoader in MainActivity.appState.activityRef. A third item opens an abuse-type picker
 * for the photo being shown.
 */
package com.mobile.eris.activity;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import com.mobile.eris.profile.ReportProfileTask;
import app.storage.ImageLoader;
import app.deviceinfo.CrashReporter;

public final class PhotoMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {

    /**
     * Activity that the requests and the report task are created with.
     */
    public final PhotoActivity context;
    /**
     * Supplies the person and the current photo id for a report.
     */
    public final PhotoActivity host;

    public PhotoMenuItemClickListener(final PhotoActivity host, final PhotoActivity context) {
        this.host = host;
        this.context = context;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        final PhotoActivity context = this.context;
        final PhotoActivity host = this.host;

        try {
            final int itemId = item.getItemId();
            switch (itemId) {
                case 2131361945:
                    ((ImageLoader) MainActivity.appState.activityRef).execute(context, 9, true);
                    break;
                case 2131361954:
                    ((ImageLoader) MainActivity.appState.activityRef).execute(context, 10, true);
                    break;
                case 2131364273: {
                    // Reports the shown photo, using the owner's id and host's currentPhotoId.
                    final ReportProfileTask reportProfileTask = new ReportProfileTask(context, host.person.getId(), host.currentPhotoId);
                    reportProfileTask.showAbuseTypePicker("PH", null);
                    break;
                }
            }
        } catch (final Throwable throwable) {
            CrashReporter.instance.logError(throwable, true);
        }
        // Always returns false, for handled items and for any other id, which does nothing.
        return false;
    }
}
