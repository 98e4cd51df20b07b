package com.romainpiel.shimmer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;

/**
 * Stand-in for com.romainpiel.shimmer.Shimmer of the Shimmer library (a light band sweeping across
 * the text of a ShimmerTextView), which Maven Central does not serve. As in the library, start()
 * animates the view's gradient position from one edge to the other, repeating until cancel();
 * direction 0 sweeps left to right, 1 right to left.
 */
public class Shimmer {
    public static final int ANIMATION_DIRECTION_LTR = 0;
    public static final int ANIMATION_DIRECTION_RTL = 1;

    private int repeatCount = ValueAnimator.INFINITE;
    private long duration = 1000;
    private long startDelay = 0;
    private int direction = ANIMATION_DIRECTION_LTR;
    private ObjectAnimator animator;

    public Shimmer setDirection(int direction) {
        if (direction != ANIMATION_DIRECTION_LTR && direction != ANIMATION_DIRECTION_RTL) {
            throw new IllegalArgumentException("The animation direction must be either ANIMATION_DIRECTION_LTR or ANIMATION_DIRECTION_RTL");
        }
        this.direction = direction;
        return this;
    }

    public Shimmer setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public boolean isAnimating() {
        return animator != null && animator.isRunning();
    }

    public void start(final ShimmerTextView view) {
        if (isAnimating()) {
            return;
        }
        final Runnable animate = new Runnable() {
            @Override
            public void run() {
                view.setShimmering(true);
                float fromX = 0;
                float toX = view.getWidth();
                if (direction == ANIMATION_DIRECTION_RTL) {
                    fromX = view.getWidth();
                    toX = 0;
                }
                animator = ObjectAnimator.ofFloat(view, "gradientX", fromX, toX);
                animator.setRepeatCount(repeatCount);
                animator.setDuration(duration);
                animator.setStartDelay(startDelay);
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        view.setShimmering(false);
                        view.postInvalidate();
                        animator = null;
                    }
                });
                animator.start();
            }
        };
        // The sweep spans the view's width, known only once it has been laid out.
        if (view.getWidth() == 0) {
            view.post(animate);
        } else {
            animate.run();
        }
    }

    public void cancel() {
        if (animator != null) {
            animator.cancel();
        }
    }
}
