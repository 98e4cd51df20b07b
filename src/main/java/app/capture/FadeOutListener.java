/*
 * When a fade animation ends, runs the given callback and then hands the old and new layouts to
 * LiveGiftAnimator.removeViewSafely.
 */
package app.capture;

import android.view.animation.Animation;
import android.widget.RelativeLayout;

import app.deviceinfo.CrashReporter;
import app.ui4.LoadCallback;

public final class FadeOutListener implements Animation.AnimationListener {
    public final LiveGiftAnimator host;
    public final LoadCallback callback;
    public final RelativeLayout oldLayout;
    public final RelativeLayout newLayout;

    public FadeOutListener(
            LiveGiftAnimator host,
            LoadCallback callback,
            RelativeLayout oldLayout,
            RelativeLayout newLayout
    ) {
        this.host = host;
        this.callback = callback;
        this.oldLayout = oldLayout;
        this.newLayout = newLayout;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        try {
            // The callback runs first and shares the try with the removal, so if it throws, the
            // removal is skipped and the error is logged.
            callback.onSuccesfull();

            LiveGiftAnimator.removeViewSafely(oldLayout, newLayout, null);
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
