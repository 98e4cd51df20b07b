/*
 * Keeps the search settings' age bounds in step with a two-thumb range slider. On each change it
 * reads both thumbs, rounds them, and writes them to the activity's settings and to a label.
 */
package com.mobile.eris.activity;

import android.widget.TextView;

import com.google.android.material.slider.RangeSlider;

import app.deviceinfo.CrashReporter;

public final class AgeRangeChangeListener implements RangeSlider.OnChangeListener {

    public final SearchSettingsActivity activity;
    public final TextView rangeLabel;

    public AgeRangeChangeListener(SearchSettingsActivity activity, TextView rangeLabel) {
        this.activity = activity;
        this.rangeLabel = rangeLabel;
    }

    @Override
    public final void onValueChange(RangeSlider slider, float value, boolean fromUser) {
        try {
            // Both thumbs are re-read instead of using value, since one change can move either
            // bound. For example, 18.4 and 30.6 round to 18 and 31 and are labelled "18 - 31".
            activity.settings.setMinAge(Math.round(slider.getValues().get(0)));
            activity.settings.setMaxAge(Math.round(slider.getValues().get(1)));

            rangeLabel.setText(Math.round(slider.getValues().get(0)) + " - " + Math.round(
                    slider.getValues().get(1)));
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }
}
