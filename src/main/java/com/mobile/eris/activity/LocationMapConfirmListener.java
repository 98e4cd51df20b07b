/*
 * Handles the confirm button on LocationMapActivity. In obtainLocation mode it returns the map
 * camera's centre as "lat" and "lng" extras with result code -1 (Activity.RESULT_OK) and finishes.
 * Otherwise it asks the map for a snapshot, which SnapshotUploadCallback handles.
 */
package com.mobile.eris.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import app.ui.ChatInputPanel;
import app.deviceinfo.CrashReporter;

public final class LocationMapConfirmListener implements View.OnClickListener {
    public final LocationMapActivity context;
    public final ImageView confirmButton;
    public final ChatInputPanel callback;

    public LocationMapConfirmListener(LocationMapActivity context, ImageView confirmButton, ChatInputPanel callback) {
        this.context = context;
        this.confirmButton = confirmButton;
        this.callback = callback;
    }

    @Override
    public final void onClick(View view) {
        LocationMapActivity activity = this.context;

        try {
            // The button is disabled at once to block repeated taps, and it is enabled again only
            // when the confirm step throws.
            this.confirmButton.setEnabled(false);
            if (activity.obtainLocation) {
                Intent result = new Intent();
                result.putExtra("lat", activity.map.getCameraPosition().target.latitude);
                result.putExtra("lng", activity.map.getCameraPosition().target.longitude);
                activity.setResult(-1, result);
                activity.finish();
            } else {
                activity.map.snapshot(new SnapshotUploadCallback(this));
            }
        } catch (Exception e) {
            this.confirmButton.setEnabled(true);
            CrashReporter.instance.logError(e, true);
        }

    }

}
