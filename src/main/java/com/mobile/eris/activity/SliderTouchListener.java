/*
 * Slider touch listener that does nothing when a drag starts and asks for location permissions
 * when it ends. Errors from that request are logged.
 */
package com.mobile.eris.activity;

import app.deviceinfo.CrashReporter;

import com.google.android.material.slider.Slider;
import com.mobile.eris.profile.PersonListTask;

public final class SliderTouchListener implements Slider.OnSliderTouchListener {
    @Override
    public final void onStartTrackingTouch(Slider slider) {
    }

    @Override
    public final void onStopTrackingTouch(Slider slider) {
        try {
            // The fetched instance is used only to trigger a null check; the permission call below
            // is static.
            PersonListTask.getInstance().getClass();
            PersonListTask.requestLocationPermissions();
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }
}
