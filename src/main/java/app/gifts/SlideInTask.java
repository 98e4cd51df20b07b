/*
 * Shows a RelativeLayout by making it visible and sliding it up from below over 300 ms, tagging it
 * "showing". Mode 0 also calls AppUtils.dispatchCode first, hands the animation to
 * AnimationDispatcher kind 0 and makes the layout clickable after starting the slide. Any other
 * mode skips those extra steps and uses dispatcher kind 5. Failures are logged to CrashReporter,
 * not thrown.
 */
package app.gifts;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;

public final class SlideInTask implements Runnable {
    public final RelativeLayout layout;
    /**
     * 0 selects the clickable variant, and every other value selects the plain one.
     */
    public final int mode;

    public SlideInTask(RelativeLayout layout, int mode) {
        this.mode = mode;
        this.layout = layout;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                RelativeLayout clickableLayout = this.layout;
                try {
                    AppUtils.dispatchCode(248);
                    clickableLayout.requestLayout();
                    // The view is made visible before the animation starts so the slide is seen.
                    clickableLayout.setVisibility(View.VISIBLE);
                    clickableLayout.setTag("showing");
                    // Starts one full layout height below its resting place, so it enters from
                    // below. The height is resolved when the animation starts, so a layout that
                    // is not yet measured still slides.
                    TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
                    translateAnimation.setDuration(300);
                    // Fill-after keeps the view at the animation's end position, its resting
                    // place, once the slide finishes.
                    translateAnimation.setFillAfter(true);
                    translateAnimation.setAnimationListener(new AnimationDispatcher(this, 0));
                    clickableLayout.startAnimation(translateAnimation);
                    // Only mode 0 makes the layout clickable, using PlaceholderClickListener kind
                    // 2.
                    clickableLayout.setOnClickListener(new PlaceholderClickListener(2));
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }
            default:
                RelativeLayout plainLayout = this.layout;
                try {
                    plainLayout.requestLayout();
                    plainLayout.setVisibility(View.VISIBLE);
                    plainLayout.setTag("showing");
                    // Same offsets as mode 0: it starts one own height below and ends at the
                    // resting place.
                    TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
                    translateAnimation.setDuration(300);
                    translateAnimation.setFillAfter(true);
                    translateAnimation.setAnimationListener(new AnimationDispatcher(this, 5));
                    plainLayout.startAnimation(translateAnimation);
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }
        }
    }
}
