package com.mobile.eris.custom;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import java.util.ArrayList;

/**
 * Rings that widen from a host's avatar and fade out, behind the avatar image that the layout puts
 * in this view as its first child. Each ring is a CircleBorderDrawView, which reads centerX,
 * centerY, radius and paint from here. The ring views are made on the first start, below the
 * layout's own children.
 */
public class CircleBorderPulsator extends FrameLayout {

    // Rings per pulsator.
    public static int pulseCount = 3;
    public static final int DURATION = 3000;
    public static final float STROKE_DP = 2f;

    public final Paint paint;
    public float centerX;
    public float centerY;
    public float radius;

    public final ArrayList<View> pulseViews = new ArrayList<>();
    public AnimatorSet animatorSet;
    public boolean started;

    public CircleBorderPulsator(Context context) {
        this(context, null);
    }

    public CircleBorderPulsator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleBorderPulsator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(STROKE_DP * context.getResources().getDisplayMetrics().density);
    }

    public final void setColor(int color) {
        paint.setColor(color);
        for (View view : pulseViews) {
            view.invalidate();
        }
    }

    public final synchronized boolean isStarted() {
        return started;
    }

    public final synchronized void start() {
        if (started) {
            return;
        }
        if (animatorSet == null) {
            build();
        }
        animatorSet.start();
        started = true;
    }

    public final synchronized void stop() {
        if (animatorSet != null && started) {
            animatorSet.end();
        }
        started = false;
    }

    private void build() {
        ArrayList<Animator> animators = new ArrayList<>();
        for (int i = 0; i < pulseCount; i++) {
            CircleBorderDrawView ring = new CircleBorderDrawView(this, getContext());
            ring.setScaleX(0);
            ring.setScaleY(0);
            // Below the avatar, which stays the first of the layout's own children.
            addView(ring, i, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            pulseViews.add(ring);

            long delay = (long) i * DURATION / pulseCount;
            PulsatorAnimatorListener listener = new PulsatorAnimatorListener(this, 0);

            ObjectAnimator scaleX = ObjectAnimator.ofFloat(ring, "ScaleX", 0f, 1f);
            scaleX.setRepeatCount(ValueAnimator.INFINITE);
            scaleX.setStartDelay(delay);
            scaleX.addListener(listener);
            animators.add(scaleX);

            ObjectAnimator scaleY = ObjectAnimator.ofFloat(ring, "ScaleY", 0f, 1f);
            scaleY.setRepeatCount(ValueAnimator.INFINITE);
            scaleY.setStartDelay(delay);
            animators.add(scaleY);

            ObjectAnimator alpha = ObjectAnimator.ofFloat(ring, "Alpha", 1f, 0f);
            alpha.setRepeatCount(ValueAnimator.INFINITE);
            alpha.setStartDelay(delay);
            animators.add(alpha);
        }
        animatorSet = new AnimatorSet();
        animatorSet.playTogether(animators);
        animatorSet.setInterpolator(new LinearInterpolator());
        animatorSet.setDuration(DURATION);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int height = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
        centerX = width * 0.5f;
        centerY = height * 0.5f;
        // The stroke is drawn on the circle's edge, so half of it is kept inside the view.
        radius = Math.min(width, height) * 0.5f - paint.getStrokeWidth() / 2f;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDetachedFromWindow() {
        stop();
        super.onDetachedFromWindow();
    }
}
