/*
 * Holds a progress value clamped to 0..100 and a title, and draws a grey full ring with a green
 * arc and the centred title on top. onSizeChanged computes the square bounds the ring is drawn in;
 * each setter invalidates so onDraw repaints. The getter, the setters and onDraw all lock this
 * object.
 */
package com.mobile.eris.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise from the top with progress out of 100, with a title (such as "75%")
 * written in its middle. animateProgress is the property that an ObjectAnimator drives.
 */
public class CircularProgressBar extends View {

    public static final int MAX = 100;

    public int progress;
    public String title = "";
    public final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF circleBounds = new RectF();

    public CircularProgressBar(Context context) {
        this(context, null);
    }

    public CircularProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircularProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setStrokeWidth(6 * density);
        backgroundPaint.setColor(0xFFE0E0E0);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(6 * density);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(0xFF4CAF50);
        titlePaint.setTextAlign(Paint.Align.CENTER);
        titlePaint.setTextSize(16 * density);
        titlePaint.setColor(Color.DKGRAY);
    }

    public final synchronized int getProgress() {
        return progress;
    }

    public final synchronized void setProgress(int progress) {
        // Out-of-range input is clamped: 130 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(MAX, progress));
        invalidate();
    }

    public final void setAnimateProgress(float progress) {
        // The cast truncates, so an animated 74.9 draws as 74.
        setProgress((int) progress);
    }

    public final synchronized void setTitle(String title) {
        this.title = title;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Centres a square of the shorter side and shrinks it by the stroke width on each side: at
        // w 200, h 100 and a 12 px stroke the bounds are (62, 12) to (138, 88).
        float inset = progressPaint.getStrokeWidth();
        float side = Math.min(w, h);
        circleBounds.set((w - side) / 2f + inset, (h - side) / 2f + inset,
                (w + side) / 2f - inset, (h + side) / 2f - inset);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawArc(circleBounds, 0, 360, false, backgroundPaint);
        // The arc starts at -90 degrees, the top, and sweeps clockwise: progress 75 gives 270
        // degrees.
        canvas.drawArc(circleBounds, -90, 360f * progress / MAX, false, progressPaint);
        if (title != null) {
            // Ascent is negative, so subtracting half of descent plus ascent moves the baseline
            // down and centres the text vertically.
            float y = circleBounds.centerY() - (titlePaint.descent() + titlePaint.ascent()) / 2f;
            canvas.drawText(title, circleBounds.centerX(), y, titlePaint);
        }
    }
}
