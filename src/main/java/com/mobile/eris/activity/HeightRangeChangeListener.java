/*
 * Keeps the search settings' height bounds in step with a two-thumb range slider. On each change
 * it reads both thumbs, rounds them, and writes them to the activity's settings and to a label.
 */
package com.mobile.eris.activity;

import android.widget.TextView;

import com.google.android.material.slider.RangeSlider;

import app.deviceinfo.CrashReporter;

public final class HeightRangeChangeListener implements RangeSlider.OnChangeListener {

    public final SearchSettingsActivity activity;
    public final TextView rangeLabel;

    public HeightRangeChangeListener(SearchSettingsActivity activity, TextView rangeLabel) {
        this.activity = activity;
        this.rangeLabel = rangeLabel;
    }

    @Override
    public final void onValueChange(RangeSlider slider, float value, boolean fromUser) {
        try {
            // Both thumbs are re-read instead of using value, since either bound may have moved.
            // For example, 160.5 and 179.2 round to 161 and 179 and are labelled "161 - 179".
            activity.settings.setMinHeight(Math.round(slider.getValues().get(0)));
            activity.settings.setMaxHeight(Math.round(slider.getValues().get(1)));

            rangeLabel.setText(Math.round(slider.getValues().get(0)) + " - " + Math.round(
                    slider.getValues().get(1)));
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }
}
