package com.mobile.eris.activity;

import android.view.View;
import android.widget.TextView;

import app.deviceinfo.CrashReporter;

import com.mobile.eris.profile.ProfileTags;

/**
 * A click that switches something on or off, chosen by mode. Mode 2: a profile tag chip of a
 * ProfileTags dialog; the tap picks or drops the tag and restyles the chip (filtered tells how
 * the dialog highlights).
 */
public final class SwitchClickListener implements View.OnClickListener {
    public final int mode;
    public final Object target;
    public final boolean filtered;

    public SwitchClickListener(int mode, Object target, boolean filtered) {
        this.mode = mode;
        this.target = target;
        this.filtered = filtered;
    }

    @Override
    public void onClick(View view) {
        try {
            if (mode == 2) {
                ((ProfileTags) target).styleTagView((TextView) view, true, filtered);
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }
}
