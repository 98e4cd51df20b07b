/*
 * Saves the position picked in a spinner as the BLOCKED_SEX setting through the fragment's
 * updateUserData. A non-null tag on the spinner skips exactly one save: the listener clears the
 * tag and saves nothing, so the next selection is saved as usual.
 */
package com.mobile.eris.profile;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import app.deviceinfo.CrashReporter;

public final class BlockedSexSpinnerListener implements AdapterView.OnItemSelectedListener {
    public final BlockSettingsFragment fragment;
    public final Spinner spinner;

    public BlockedSexSpinnerListener(BlockSettingsFragment blockSettingsFragment, Spinner spinner) {
        this.fragment = blockSettingsFragment;
        this.spinner = spinner;
    }

    @Override // android.widget.AdapterView.OnItemSelectedListener
    public final void onItemSelected(AdapterView adapterView, View view, int i, long j) {
        try {
            if (this.spinner.getTag() != null) {
                this.spinner.setTag(null);
            } else {
                // Position 1 maps to "M", 2 to "F", and any other position, such as 0, to an empty
                // string; no view or label is passed.
                this.fragment.updateUserData(null, "setting", "BLOCKED_SEX", i == 1 ? "M" : i == 2 ? "F" : "", null);
            }
        } catch (Exception e) {
            // A failing save is logged and not rethrown, so the spinner keeps the new position.
            CrashReporter.instance.logError(e, true);
        }
    }

    @Override // android.widget.AdapterView.OnItemSelectedListener
    public final void onNothingSelected(AdapterView adapterView) {
    }
}
