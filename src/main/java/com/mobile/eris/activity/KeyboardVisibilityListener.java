/*
 * Detects when the soft keyboard opens or closes on a BaseActivity, on every global layout pass.
 * It compares the root view's height with the visible window frame and takes away the status bar
 * and navigation bar heights. A remaining gap over 50 pixels counts as a shown keyboard, and the
 * matching onShowKeyboard or onHideKeyboard is called. The activity's keyboardHideEvent flag is
 * shared state that makes each callback fire only on a change, not on every layout pass.
 */
package com.mobile.eris.activity;

import android.graphics.Rect;
import android.view.ViewTreeObserver;

import app.deviceinfo.CrashReporter;

public final class KeyboardVisibilityListener 
implements ViewTreeObserver.OnGlobalLayoutListener {

    public final BaseActivity owner;

    public KeyboardVisibilityListener(BaseActivity activity) {
        owner = activity;
    }

    @Override
    public final void onGlobalLayout() {
        final BaseActivity activity = owner;
        try {
            if (BaseActivity.getRootLayout(activity) != null) {
                if (BaseActivity.getRootLayout(activity).getRootView() != null) {
                    // Looked up by name among the platform's resources. An identifier of 0 means
                    // the dimension is missing, and then 0 pixels are used.
                    final int identifier = activity.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
                    int dimensionPixelSize;
                    if (identifier > 0) {
                        dimensionPixelSize = activity.getResources().getDimensionPixelSize(identifier);
                    } else {
                        dimensionPixelSize = 0;
                    }

                    final int identifier2 = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
                    int dimensionPixelSize2;
                    if (identifier2 > 0) {
                        dimensionPixelSize2 = activity.getResources().getDimensionPixelSize(identifier2);
                    } else {
                        dimensionPixelSize2 = 0;
                    }

                    final Rect rect = new Rect();
                    activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                    // Height covered by the soft keyboard, excluding system bars
                    final int n = BaseActivity.getRootLayout(activity).getRootView().getHeight() - (dimensionPixelSize2 + dimensionPixelSize + rect.height());
                    // Example: root 2400, status bar 80, navigation bar 120 and visible frame 1300
                    // give 900, read as keyboard shown. A gap of 50 or less counts as hidden, so
                    // small layout differences do not switch the state.
                    if (n <= 50) {
                        // Only the first hidden pass after a shown state calls onHideKeyboard;
                        // later passes, with the flag already set, do nothing.
                        if (!activity.keyboardHideEvent) {
                            activity.keyboardHideEvent = true;
                            activity.keyboardShowing = false;
                            activity.onHideKeyboard();
                        }
                    }
                    else if (activity.keyboardHideEvent) {
                        activity.keyboardShowing = true;
                        activity.keyboardHideEvent = false;
                        // Gets the computed gap as the keyboard height.
                        activity.onShowKeyboard(n);
                    }
                }
            }
        }
        catch (final Exception ex) {
            CrashReporter.instance.logError(ex, true);
        }
    }
}
