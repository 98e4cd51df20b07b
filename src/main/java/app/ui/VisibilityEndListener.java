package app.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.ViewGroup;

import app.deviceinfo.CrashReporter;

/**
 * Ends a slide-out: when the animation ends, the bar gets the stored visibility (a View
 * visibility value, usually GONE). Mode 0 is the sticker group bar, mode 1 the GIF picker's media
 * panel; both are handled alike. PaddingAnimatorListener ends the matching slide-in.
 */
public final class VisibilityEndListener extends AnimatorListenerAdapter {
    public final int visibility;
    public final int mode;
    public final ViewGroup view;

    public VisibilityEndListener(int visibility, int mode, ViewGroup view) {
        super();
        this.visibility = visibility;
        this.mode = mode;
        this.view = view;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        try {
            super.onAnimationEnd(animation);
            this.view.setVisibility(this.visibility);
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }
}
