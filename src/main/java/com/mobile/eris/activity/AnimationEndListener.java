/*
 * Reacts to the end of drawer slide animations. Mode 0 finishes a slide-in started by
 * DrawingRunnable, and any other mode ends a slide on a UMediaEditActivity by hiding the drawer.
 * Start and repeat events do nothing.
 */
package com.mobile.eris.activity;

import app.deviceinfo.CrashReporter;
import android.view.View;
import android.view.animation.Animation;

public final class AnimationEndListener implements Animation.AnimationListener {
    /**
     * 0 means target is a DrawingRunnable; any other value means target is a UMediaEditActivity.
     */
    public final int mode;

    public final Object target;

    public AnimationEndListener(Object owner,
                                int mode) {
        this.mode = mode;
        this.target = owner;
    }

    private final void noopAnimationA(final Animation animation) {
    }

    private final void noopAnimationB(final Animation animation) {
    }

    private final void noopAnimationC(final Animation animation) {
    }

    private final void noopAnimationD(final Animation animation) {
    }

    @Override
    public final void onAnimationEnd(final Animation animation) {
        switch (this.mode) {
            case 0: {
                // the drawer stays visible after sliding in
                final DrawingRunnable _runnable = (DrawingRunnable) this.target;
                try {
                    // Clearing the animation drops the fill-after transform, and clearing the
                    // "showing" tag that DrawingRunnable set when the slide began leaves the tag
                    // null once the slide is over.
                    _runnable.activity.drawerLayout.clearAnimation();
                    _runnable.activity.drawerLayout.setTag(null);
                } catch (final Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                return;
            }
            default: {
                final UMediaEditActivity _owner = (UMediaEditActivity) this.target;
                try {
                    // The running animation is cleared first, then GONE removes the drawer from
                    // layout as well as from view.
                    _owner.drawerLayout.clearAnimation();
                    _owner.drawerLayout.setVisibility(View.GONE);
                } catch (final Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                return;
            }
        }
    }

    @Override
    public final void onAnimationRepeat(final Animation animation) {
        int mode = this.mode;
    }

    @Override
    public final void onAnimationStart(final Animation animation) {
        int mode = this.mode;
    }
}
