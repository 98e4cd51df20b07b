/*
 * Forwards a tapped list row to the location selector: the row position picks the item from the
 * activity's adapter, and that item is passed to onLocationSelected. Any error is logged.
 */
package com.mobile.eris.activity;

import android.view.View;
import android.widget.AdapterView;

import app.deviceinfo.CrashReporter;

public final class LocationItemClickListener implements AdapterView.OnItemClickListener {
    public final LocationSelectorActivity activity;

    public LocationItemClickListener(LocationSelectorActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int i, long j) {
        try {
            LocationSelectorActivity locationSelectorActivity = this.activity;
            // The row id j is unused; only the position i indexes the adapter.
            locationSelectorActivity.onLocationSelected(locationSelectorActivity.adapter.getItem(i));
        } catch (Throwable th) {
            CrashReporter.instance.logError(th, true);
        }
    }
}
