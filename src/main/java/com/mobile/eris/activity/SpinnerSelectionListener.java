/*
 * Reacts to spinner selections in one of two modes, set by the constructor used. In the phone
 * validator mode it holds the spinner at a fixed index, undoing any other pick and showing a
 * toast. In the EngineHolder mode it sets the holder's level from the chosen index and shows a
 * text built from the level times a multiplier.
 */
package com.mobile.eris.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import app.live.ui.EngineHolder;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;

public final class SpinnerSelectionListener 
implements AdapterView.OnItemSelectedListener {

    public final int mode;
    public final Object owner;
    /**
     * In mode 0 this is the locked spinner index; in mode 1 it is the multiplier.
     */
    public final int position;
    /**
     * In mode 0 this is the Spinner to reset; in mode 1 it is the TextView to update.
     */
    public final View target;

    public SpinnerSelectionListener(PhoneValidatorActivity activity, int position, Spinner spinner) {
        mode = 0;
        owner = activity;
        this.position = position;
        target = spinner;
    }

    public SpinnerSelectionListener(EngineHolder engineHolder, TextView textView, int multiplier) {
        mode = 1;
        owner = engineHolder;
        target = textView;
        position = multiplier;
    }

    private void onSelectionIgnored(final AdapterView<?> adapterView) {
    }
    private void onSelectionCleared(final AdapterView<?> adapterView) {
    }
    @Override
    public final void onItemSelected(final AdapterView<?> adapterView, final View view, final int n, final long n2) {
        switch (mode) {
            case 0:
                // Only a positive position locks the spinner; with 0 or less, every pick stands.
                // setSelection fires this listener again with the locked index, which then passes
                // the check.
                if (this.position > 0 && n != this.position) {
                    ((Spinner) this.target).setSelection(this.position);
                    final String t = AppUtils.getString(2131953401);
                    ((PhoneValidatorActivity) this.owner).showToast(t);
                    break;
                }
                break;
            default:
                try {
                    // Mode 1 casts owner and target inside the try, so a wrong pairing is logged
                    // rather than thrown.
                    final EngineHolder engineHolder = (EngineHolder) this.owner;
                    // Spinner index is zero-based, so level is one higher; e.g. index 2 with
                    // position 50 gives level 3 and a text built from 150.
                    engineHolder.level = n +1;
                    ((TextView)target).setText(AppUtils.getString(2131951649, engineHolder.level * this.position));
                }
                catch (final Exception ex) {
                    CrashReporter.instance.logError(ex, true);
                }
                break;
        }
    }
    @Override
    public final void onNothingSelected(final AdapterView<?> adapterView) {
        // Nothing happens in either mode when the selection is cleared.
        switch (mode) {
            case 0:
                break;
            default:
                break;
        }
    }
}
