/*
 * Click listener with two modes chosen by the action code. Action 0 forwards the click to the
 * target view, and any other value dismisses the AlertDialog stored in the target view's tag.
 * Exceptions in either mode are logged.
 */
package com.mobile.eris.activity;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.deviceinfo.CrashReporter;

public final class ClickActionListener implements View.OnClickListener {
    public final int action;
    public final View targetView;

    public ClickActionListener(View view, int i) {
        this.action = i;
        this.targetView = view;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                try {
                    this.targetView.performClick();
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }
            default:
                View view2 = this.targetView;
                try {
                    // A null tag does nothing; a tag that is not an AlertDialog throws
                    // ClassCastException, which is logged.
                    if (view2.getTag() != null) {
                        ((AlertDialog) view2.getTag()).dismiss();
                    }
                    return;
                } catch (Exception e2) {
                    CrashReporter.instance.logError(e2, true);
                    return;
                }
        }
    }
}
