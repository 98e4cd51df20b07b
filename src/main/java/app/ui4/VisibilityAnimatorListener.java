/*
 * Clears GridPager's shared isAnimating flag when an animation ends. Mode 0 does only that, while
 * any other mode first sets GridPager.floatingView to GONE. The cancel, repeat and start callbacks
 * do nothing in either mode.
 */
package app.ui4;

import android.animation.Animator;
import android.view.View;

import app.deviceinfo.CrashReporter;

public final class VisibilityAnimatorListener implements Animator.AnimatorListener {
    public final int mode;

    public VisibilityAnimatorListener(int mode) {
        this.mode = mode;
    }

    @Override
    public final void onAnimationCancel(Animator animation) {
        switch (mode) {
            case 0: {

            }
            break;
            default: {

            }
        }
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        switch (mode) {
            case 0: {
                GridPager.isAnimating = false;
            }
            break;
            default: {
                try {
                    // The view is hidden before the flag is cleared, so if hiding throws, the
                    // error is logged and isAnimating keeps its value.
                    GridPager.floatingView.setVisibility(View.GONE);
                    GridPager.isAnimating = false;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, false);
                }
            }
        }
    }

    @Override
    public final void onAnimationRepeat(Animator animation) {
        switch (mode) {
            case 0: {

            }
            break;
            default: {

            }
        }
    }

    @Override
    public final void onAnimationStart(Animator animation) {
        switch (mode) {
            case 0: {

            }
            break;
            default: {

            }
        }
    }
}
