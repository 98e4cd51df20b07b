/*
 * Keeps the settings' min and max values in step with a two-thumb RangeSlider and shows them as a
 * label, for example "10 - 250".
 */
package com.mobile.eris.activity;

import android.widget.TextView;

import com.google.android.material.slider.RangeSlider;

import app.deviceinfo.CrashReporter;

public final class PriceRangeChangeListener implements RangeSlider.OnChangeListener {
    public final SearchSettingsActivity activity;
    public final TextView rangeLabel;

    @Override // com.google.android.material.slider.RangeSlider.OnChangeListener
    public final void onValueChange(RangeSlider rangeSlider, float f, boolean z) {
        SearchSettingsActivity searchSettingsActivity = this.activity;
        TextView textView = this.rangeLabel;
        try {
            // Index 0 is the lower thumb and index 1 is the upper one. Math.round turns 12.5 into
            // 13, and a slider with fewer than two values throws, which is caught and logged.
            searchSettingsActivity.settings.setMinValue(Math.round(rangeSlider.getValues().get(0).floatValue()));
            searchSettingsActivity.settings.setMaxValue(Math.round(rangeSlider.getValues().get(1).floatValue()));
            textView.setText(Math.round(rangeSlider.getValues().get(0).floatValue()) + " - " + Math.round(rangeSlider.getValues().get(1).floatValue()));
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    public PriceRangeChangeListener(SearchSettingsActivity searchSettingsActivity, TextView textView) {
        this.activity = searchSettingsActivity;
        this.rangeLabel = textView;
    }
}
