/*
 * When a spring animation ends, posts a SlideSecondTask three seconds later on the owning
 * LiveGiftAnimator's delay handler, passing itself so the task can read back holder and position.
 */
package app.capture;

import android.graphics.Point;

import androidx.dynamicanimation.animation.DynamicAnimation;

public final class DelayedSecondSlideListener implements DynamicAnimation.OnAnimationEndListener {
    public final SparkleRunnable holder; public final Point position;

    public DelayedSecondSlideListener(SparkleRunnable runnable, Point point) { this.holder = runnable; this.position = point; }

    @Override
    public final void onAnimationEnd(DynamicAnimation animation, boolean canceled, float value, float velocity) {
        ((LiveGiftAnimator) this.holder.params.owner).getDelayHandler().postDelayed(new SlideSecondTask(this), 3000);
    }
}
