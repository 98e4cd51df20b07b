/*
 * Handles clicks on the location selector, with the click's action chosen by type. Type 1 selects
 * an EntryItem holding the current user's country code through onLocationSelected and logs any
 * error. Type 0 and every other type call finishWithResult.
 */
package com.mobile.eris.activity;

import android.view.View;

import com.mobile.eris.model.EntryItem;

import app.ui4.AppSession;
import app.deviceinfo.CrashReporter;

/**
 * One class serves several buttons; the type given to the constructor picks the action.
 */
public final class LocationSelectorClickListener implements View.OnClickListener {
    public final int type;
    public final LocationSelectorActivity activity;

    public LocationSelectorClickListener(LocationSelectorActivity activity, int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        LocationSelectorActivity activity = this.activity;
        switch (type) {
            case 0:
                {
                    int defaultValue = LocationSelectorActivity.DEFAULT_INT;
                    activity.finishWithResult();
                    return;
                }
            case 1:
                try {
                    EntryItem item = new EntryItem(0);
                    // The user's own country code is used as the selection, so this path needs a
                    // current user in AppSession.
                    item.setValue(AppSession.instance.currentUser.getCountryCode());
                    activity.onLocationSelected(item);
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                return;
            default:
                {
                    int defaultValue = LocationSelectorActivity.DEFAULT_INT;
                    activity.finishWithResult();
                    return;
                }
        }
    }

}
