/*
 * Handles the two links in the search-location dialog. Type 0 clears the search location by
 * passing id -1 and null details to updateLocation and then dismisses the dialog. Any other type
 * dismisses the dialog and opens LocationSelectorActivity with request code 7, whose result the
 * settings activity receives.
 */
package com.mobile.eris.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import app.deviceinfo.CrashReporter;

public final class SearchDialogClickListener implements View.OnClickListener {
    public final int type;
    public final SearchSettingsActivity activity;
    public final AlertDialog dialog;

    public SearchDialogClickListener(SearchSettingsActivity activity, AlertDialog dialog, int type) {
        this.type = type;
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        Dialog dialog = this.dialog;
        SearchSettingsActivity activity = this.activity;
        switch (type) {
            case 0:
                try {
                    // -1 is also what SearchSettingsClickListener uses when no city id is stored.
                    Long locationId = -1L;
                    int flag = SearchSettingsActivity.FLAG_NONE;
                    activity.updateLocation(locationId, null, null, null);
                    // The dialog is dismissed only after the update succeeds; if the update
                    // throws, the dialog stays open and the error is logged.
                    dialog.dismiss();
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                return;
            default:
                try {
                    dialog.dismiss();
                    // The picker's answer arrives in the settings activity's onActivityResult
                    // under request code 7.
                    activity.startActivityForResult(new Intent(activity, LocationSelectorActivity.class), 7);
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                return;
        }
    }

}
