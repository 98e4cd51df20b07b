/*
 * Spring end listener for a RewardFlyTask. When the task's container is tagged "end" under its
 * key, it cancels the Lottie animation, if there is one, and hands the parent layout and the
 * container to LiveGiftAnimator.removeViewSafely.
 */
package app.capture;

import android.view.View;

import androidx.dynamicanimation.animation.DynamicAnimation;

import com.airbnb.lottie.LottieAnimationView;

import app.deviceinfo.CrashReporter;

public final class WordEndListener implements DynamicAnimation.OnAnimationEndListener {
    public final RewardFlyTask task;
    public final LottieAnimationView lottiePtr;

    public WordEndListener(
            RewardFlyTask task,
            LottieAnimationView lottiePtr
    ) {
        this.task = task;
        this.lottiePtr = lottiePtr;
    }

    @Override
    public void onAnimationEnd(DynamicAnimation animation, boolean canceled, float value, float velocity) {
        RewardFlyTask ctx = task;
        View layout = ctx.layout;

        try {
            // Any other tag value, including the "wordgame" that RewardFlyTask sets, leaves the
            // container and the animation untouched.
            if (!"end".equals(layout.getTag(2131558630))) {
                return;
            }

            if (lottiePtr != null) {
                lottiePtr.cancelAnimation();
            }

            LiveGiftAnimator.removeViewSafely(ctx.parentLayout, layout, null);
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }
}
