/*
 * Confirms a search dialog. A click passes the stored id, keyword, location and category to the
 * settings activity's updateLocation and then dismisses the dialog.
 */
package com.mobile.eris.activity;

import android.app.AlertDialog;
import android.view.View;

import app.deviceinfo.CrashReporter;

public final class SearchConfirmClickListener implements View.OnClickListener {

    public final long searchId;
    public final String keyword;
    public final String location;
    public final String category;
    public final AlertDialog dialog;
    public final SearchSettingsActivity settingsActivity;

    public SearchConfirmClickListener(
        SearchSettingsActivity settingsActivity, long searchId, String keyword, String location, String category, AlertDialog dialog) {
        this.searchId = searchId;
        this.keyword = keyword;
        this.location = location;
        this.category = category;
        this.dialog = dialog;
        this.settingsActivity = settingsActivity;
    }

    @Override
    public void onClick(View button) {
        try {
            // The update runs first; if it throws, the error is logged and the dialog stays open.
            settingsActivity.updateLocation(searchId, keyword, location, category);
            dialog.dismiss();
        } catch (Exception t) {
            CrashReporter.instance.logError(t, true);
        }
    }
}
