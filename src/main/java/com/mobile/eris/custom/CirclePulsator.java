/*
 * Builds count filled pulse views with a scale and fade animation each, gathered into one
 * AnimatorSet that is built in the constructor and only runs once start is called. The count,
 * duration and interpolator setters tear the views and set down and build them again, and resume
 * the animation only if it was running before. onMeasure keeps the centre and radius current.
 * Detaching from the window stops the set unless preserveOnDetachment is true.
 */
package com.mobile.eris.custom;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

import java.util.ArrayList;

/**
 * Filled circles that grow from the centre and fade out, count of them spread evenly over one
 * duration, repeating until stopped. Each circle is a PulsatorDrawView of kind 0, which reads
 * centerX, centerY, radius and paint from here.
 */
public class CirclePulsator extends RelativeLayout {

    // Interpolator codes for setInterpolator.
    public static final int INTERP_LINEAR = 0;
    public static final int INTERP_ACCELERATE = 1;
    public static final int INTERP_DECELERATE = 2;
    public static final int INTERP_ACCELERATE_DECELERATE = 3;

    public final Paint paint;
    public float centerX;
    public float centerY;
    public float radius;
    // Set again on each animator at every repeat by PulsatorAnimatorListener.
    public long startDelay;

    public int count = 4;
    public int duration = 7000;
    public int color = Color.rgb(0, 116, 193);
    public int interpolator = INTERP_LINEAR;
    /**
     * When true, onDetachedFromWindow leaves the set running.
     */
    public boolean preserveOnDetachment;

    public final ArrayList<View> pulseViews = new ArrayList<>();
    public AnimatorSet animatorSet;
    /**
     * Set by start and cleared only by stop, so a paused set still counts as started and
     * isAnimating stays true while paused.
     */
    public boolean started;

    public CirclePulsator(Context context) {
        this(context, null, 0);
    }

    public CirclePulsator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CirclePulsator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        // Building here means start only has to run an existing set.
        build();
    }

    public final void setColor(int color) {
        // An equal colour skips the redraw of every pulse view.
        if (this.color != color) {
            this.color = color;
            paint.setColor(color);
            for (View view : pulseViews) {
                view.invalidate();
            }
        }
    }

    public final void setCount(int count) {
        // Zero is allowed: build then adds no views and the set has no animators.
        if (count < 0) {
            throw new IllegalArgumentException("Count cannot be negative");
        }
        // An unchanged count skips rebuild, which would remove the views and start the pulses
        // over.
        if (this.count != count) {
            this.count = count;
            rebuild();
        }
    }

    public final void setDuration(int millis) {
        if (millis < 0) {
            throw new IllegalArgumentException("Duration cannot be negative");
        }
        if (this.duration != millis) {
            this.duration = millis;
            rebuild();
        }
    }

    /**
     * No range check here: any code other than 1, 2 or 3 gives a linear interpolator in
     * createInterpolator.
     */
    public final void setInterpolator(int type) {
        if (this.interpolator != type) {
            this.interpolator = type;
            rebuild();
        }
    }

    public final void setPreserveOnDetachment(boolean preserve) {
        this.preserveOnDetachment = preserve;
    }

    public final synchronized void start() {
        if (animatorSet == null) {
            return;
        }
        // A second start never restarts the pulses from scale 0; it only resumes a set paused by
        // pause.
        if (started) {
            if (animatorSet.isPaused()) {
                animatorSet.resume();
            }
            return;
        }
        animatorSet.start();
        started = true;
    }

    /**
     * After end, started is false, so the next start runs the set from its delays again.
     */
    public final synchronized void stop() {
        if (animatorSet == null || !started) {
            return;
        }
        animatorSet.end();
        started = false;
    }

    public final synchronized void pause() {
        if (animatorSet != null && started) {
            animatorSet.pause();
        }
    }

    public final synchronized boolean isAnimating() {
        return animatorSet != null && started;
    }

    public final boolean isPulsing() {
        return isAnimating();
    }

    /**
     * Visibility is set first because stop never hides the view, but a caller may have hidden it.
     */
    public final void startPulse() {
        setVisibility(View.VISIBLE);
        start();
    }

    public final void restartPulse() {
        stop();
        startPulse();
    }

    public final void stopPulse() {
        stop();
    }

    // The seat's microphone is open: the pulse is shown and runs.
    public final void showActive() {
        startPulse();
    }

    private void rebuild() {
        // Read before clear, because clear calls stop and that resets started.
        boolean wasStarted = isAnimating();
        clear();
        build();
        if (wasStarted) {
            start();
        }
    }

    /**
     * The set is ended before its views are removed, and both are dropped so build can make new
     * ones.
     */
    private void clear() {
        stop();
        for (View view : pulseViews) {
            removeView(view);
        }
        pulseViews.clear();
        animatorSet = null;
    }

    private void build() {
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        int repeatCount = ValueAnimator.INFINITE;
        ArrayList<Animator> animators = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            PulsatorDrawView pulseView = new PulsatorDrawView(this, 0, getContext());
            pulseView.setScaleX(0);
            pulseView.setScaleY(0);
            pulseView.setAlpha(1);
            // Index i puts the pulses ahead of the layout's own children, so they are drawn
            // beneath them.
            addView(pulseView, i, params);
            pulseViews.add(pulseView);

            // With the defaults, count 4 and duration 7000, the delays are 0, 1750, 3500 and 5250
            // ms, spacing the pulses evenly over one cycle.
            long delay = count == 0 ? 0 : (long) i * duration / count;
            PulsatorAnimatorListener listener = new PulsatorAnimatorListener(this, 1);

            ObjectAnimator scaleX = ObjectAnimator.ofFloat(pulseView, "ScaleX", 0f, 1f);
            scaleX.setRepeatCount(repeatCount);
            // RESTART makes each repeat jump back to scale 0 and alpha 1 instead of playing
            // backwards.
            scaleX.setRepeatMode(ObjectAnimator.RESTART);
            scaleX.setStartDelay(delay);
            scaleX.addListener(listener);
            animators.add(scaleX);

            ObjectAnimator scaleY = ObjectAnimator.ofFloat(pulseView, "ScaleY", 0f, 1f);
            scaleY.setRepeatCount(repeatCount);
            scaleY.setRepeatMode(ObjectAnimator.RESTART);
            scaleY.setStartDelay(delay);
            animators.add(scaleY);

            ObjectAnimator alpha = ObjectAnimator.ofFloat(pulseView, "Alpha", 1f, 0f);
            alpha.setRepeatCount(repeatCount);
            alpha.setRepeatMode(ObjectAnimator.RESTART);
            alpha.setStartDelay(delay);
            animators.add(alpha);
        }
        animatorSet = new AnimatorSet();
        animatorSet.playTogether(animators);
        // The interpolator and duration set on the set override those of every child animator.
        animatorSet.setInterpolator(createInterpolator(interpolator));
        animatorSet.setDuration(duration);
    }

    static Interpolator createInterpolator(int type) {
        switch (type) {
            case INTERP_ACCELERATE:
                return new AccelerateInterpolator();
            case INTERP_DECELERATE:
                return new DecelerateInterpolator();
            case INTERP_ACCELERATE_DECELERATE:
                return new AccelerateDecelerateInterpolator();
            default:
                return new LinearInterpolator();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int height = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
        centerX = width * 0.5f;
        centerY = height * 0.5f;
        // For a 300 by 200 content area the centre is (150, 100) and the radius 100, the half of
        // the shorter side.
        radius = Math.min(width, height) * 0.5f;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDetachedFromWindow() {
        if (!preserveOnDetachment) {
            stop();
        }
        super.onDetachedFromWindow();
    }
}
