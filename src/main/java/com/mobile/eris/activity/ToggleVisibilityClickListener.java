/*
 * Lets two buttons switch the media picker between its two view modes through
 * UMediaPickerActivity.toggleMode.
 */
package com.mobile.eris.activity;

import android.view.View;
import android.widget.ImageView;

public final class ToggleVisibilityClickListener 
implements View.OnClickListener {

    public final int mode;
    public final UMediaPickerActivity activity;
    public final View firstView;
    public final View secondView;
    public final ImageView imageView;

    public ToggleVisibilityClickListener(UMediaPickerActivity activity, View firstView, View secondView, ImageView imageView, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.firstView = firstView;
        this.secondView = secondView;
        this.imageView = imageView;
    }

    @Override
    public final void onClick(final View view) {
        final UMediaPickerActivity activity = this.activity;
        final View firstView = this.firstView;
        final View secondView = this.secondView;
        final ImageView imageView = this.imageView;

        switch (mode) {
            case 0:
                // Mode 0 acts only when viewMode is 1, and the other mode only when it is 0.
                if (activity.viewMode == 1) {
                    // Both branches call toggleMode with the same views and the activity's
                    // timeLabel; the mode only decides whether the call happens.
                    UMediaPickerActivity.toggleMode(activity, firstView, secondView, imageView, activity.timeLabel);
                    break;
                }
                break;
            default:
                if (activity.viewMode == 0) {
                    UMediaPickerActivity.toggleMode(activity, firstView, secondView, imageView, activity.timeLabel);
                    break;
                }
                break;
        }
    }
}
