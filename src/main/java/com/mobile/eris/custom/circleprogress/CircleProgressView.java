package com.mobile.eris.custom.circleprogress;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import progress.ValueFormat;

/**
 * A ring that fills clockwise from the top with value / maxValue, with the value written in the
 * middle. While spinning (spin), a short arc turns round the ring instead, for work of unknown
 * length; a later setValue or setValueAnimated ends the spinning.
 */
public class CircleProgressView extends View {

    public static final long ANIMATION_MILLIS = 400;
    public static final long SPIN_MILLIS = 1000;
    public static final float SPIN_ARC = 60f;

    public float value;
    public float maxValue = 100f;
    public ValueFormat textMode = ValueFormat.PERCENT;
    public boolean showTextWhileSpinning;
    public boolean spinning;
    public float spinStart;

    public final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF bounds = new RectF();
    public ValueAnimator animator;

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setStrokeWidth(4 * density);
        rimPaint.setColor(0x33FFFFFF);
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeWidth(4 * density);
        barPaint.setStrokeCap(Paint.Cap.ROUND);
        barPaint.setColor(Color.WHITE);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(14 * density);
    }

    public final float getMaxValue() {
        return maxValue;
    }

    public final void setMaxValue(float maxValue) {
        this.maxValue = maxValue;
        invalidate();
    }

    public final void setTextMode(ValueFormat textMode) {
        this.textMode = textMode;
        invalidate();
    }

    public final void setShowTextWhileSpinning(boolean show) {
        this.showTextWhileSpinning = show;
        invalidate();
    }

    public final void setValue(float value) {
        endAnimation();
        spinning = false;
        this.value = value;
        invalidate();
    }

    public final void setValueAnimated(float target) {
        animateValue(ANIMATION_MILLIS, target);
    }

    public final void animateProgress(long millis, int target) {
        animateValue(millis, target);
    }

    // Back to an empty ring that does not spin.
    public final void reset() {
        setValue(0f);
    }

    public final void animateValue(long millis, float target) {
        endAnimation();
        spinning = false;
        animator = ValueAnimator.ofFloat(value, target);
        animator.setDuration(millis);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(animation -> {
            value = (Float) animation.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    public final void spin() {
        endAnimation();
        spinning = true;
        animator = ValueAnimator.ofFloat(0f, 360f);
        animator.setDuration(SPIN_MILLIS);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(animation -> {
            spinStart = (Float) animation.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    public final void startSpinning() {
        spin();
    }

    private void endAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float inset = barPaint.getStrokeWidth() / 2f;
        float size = Math.min(w - getPaddingLeft() - getPaddingRight(), h - getPaddingTop() - getPaddingBottom());
        float left = getPaddingLeft() + (w - getPaddingLeft() - getPaddingRight() - size) / 2f;
        float top = getPaddingTop() + (h - getPaddingTop() - getPaddingBottom() - size) / 2f;
        bounds.set(left + inset, top + inset, left + size - inset, top + size - inset);
    }

    @Override
    protected void onDetachedFromWindow() {
        endAnimation();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawArc(bounds, 0, 360, false, rimPaint);
        if (spinning) {
            canvas.drawArc(bounds, spinStart - 90, SPIN_ARC, false, barPaint);
        } else if (maxValue > 0) {
            float sweep = 360f * Math.max(0f, Math.min(value, maxValue)) / maxValue;
            canvas.drawArc(bounds, -90, sweep, false, barPaint);
        }
        if (textMode != ValueFormat.NONE && (!spinning || showTextWhileSpinning)) {
            String text;
            if (textMode == ValueFormat.PERCENT) {
                text = (maxValue > 0 ? Math.round(100f * value / maxValue) : 0) + "%";
            } else {
                text = String.valueOf(Math.round(value));
            }
            float y = bounds.centerY() - (textPaint.descent() + textPaint.ascent()) / 2f;
            canvas.drawText(text, bounds.centerX(), y, textPaint);
        }
    }
}
