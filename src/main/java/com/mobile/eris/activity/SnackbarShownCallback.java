/*
 * Pins the activity's snackbar to the bottom once it has been shown. It sets bottom gravity on the
 * snackbar's layout parameters when they belong to a CoordinatorLayout or a FrameLayout.
 * Parameters of any other type are written back unchanged.
 */
package com.mobile.eris.activity;

import app.deviceinfo.CrashReporter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.BaseTransientBottomBar;

public final class SnackbarShownCallback extends BaseTransientBottomBar.BaseCallback {
    public final BaseActivity activity;

    public SnackbarShownCallback(BaseActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onShown(final Object object) {
        View snackbarView;
        try {
            snackbarView = this.activity.snackbar.getView();
            ViewGroup.LayoutParams params = snackbarView.getLayoutParams();

            if (params instanceof CoordinatorLayout.LayoutParams) {
                CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) params;
                // Each parent type has its own params subclass with a gravity field, hence the
                // separate casts.
                layoutParams.gravity = Gravity.BOTTOM;
            } else if (params instanceof FrameLayout.LayoutParams) {
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) params;
                layoutParams.gravity = Gravity.BOTTOM;
            }
            // Setting the params again makes the view request a new layout, so the gravity change
            // takes effect.
            snackbarView.setLayoutParams(params);
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }
}
