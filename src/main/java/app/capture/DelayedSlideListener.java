/*
 * Once a spring animation ends, queues a SlideOutTask on the owning LiveGiftAnimator's delay
 * handler with a 3000 ms delay; the task reads holder and position back through this listener.
 */
package app.capture;

import android.graphics.Point;

import androidx.dynamicanimation.animation.DynamicAnimation;

public final class DelayedSlideListener implements DynamicAnimation.OnAnimationEndListener {
    public final SparkleRunnable holder;
    public final Point position;

    public DelayedSlideListener(SparkleRunnable runnable, Point point) { this.holder = runnable; this.position = point; }

    @Override
    public final void onAnimationEnd(DynamicAnimation animation, boolean canceled, float value, float velocity) {
        ((LiveGiftAnimator) this.holder.params.owner).getDelayHandler().postDelayed(new SlideOutTask(this), 3000);
    }
}
