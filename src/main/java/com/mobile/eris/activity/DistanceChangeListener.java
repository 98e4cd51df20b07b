/*
 * Slider listener that copies the rounded distance into the search settings and shows it as "<n>
 * km" in the label.
 */
package com.mobile.eris.activity;

import android.widget.TextView;

import app.deviceinfo.CrashReporter;

import com.google.android.material.slider.Slider;

public final class DistanceChangeListener implements Slider.OnChangeListener {
    public final SearchSettingsActivity activity;
    public final TextView distanceLabel;

    public DistanceChangeListener(SearchSettingsActivity searchSettingsActivity, TextView textView) {
        this.activity = searchSettingsActivity;
        this.distanceLabel = textView;
    }

    @Override
    public final void onValueChange(Slider slider, float f, boolean z) {
        try {
            // Math.round rounds halves up: 12.5 becomes 13 and the label reads "13 km".
            this.activity.settings.setDistance(Math.round(f));
            this.distanceLabel.setText(Math.round(f) + " km");
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }
}
