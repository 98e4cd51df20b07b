package com.mobile.eris.profile;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import app.deviceinfo.CrashReporter;

/**
 * The blocked gender of the block settings: position 0 blocks no gender, 1 blocks men ("M") and
 * 2 women ("F"). The selection that the screen makes itself while the spinner's tag is "initial"
 * is not saved; it clears the tag.
 */
public final class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
    public final BlockSettingsFragment fragment;
    public final Spinner spinner;

    public SpinnerSelectionListener(BlockSettingsFragment fragment, Spinner spinner) {
        this.fragment = fragment;
        this.spinner = spinner;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        try {
            if ("initial".equals(spinner.getTag())) {
                spinner.setTag(null);
                return;
            }
            String value = position == 1 ? "M" : position == 2 ? "F" : "";
            fragment.updateUserData(spinner, "setting", "BLOCKED_SEX", value, null);
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
