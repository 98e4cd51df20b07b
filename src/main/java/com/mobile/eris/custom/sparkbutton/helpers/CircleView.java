package com.mobile.eris.custom.sparkbutton.helpers;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The burst circle behind a pressed button: a disc that grows (outer radius progress) while its
 * middle is cut away (inner radius progress), turning from startColor to endColor.
 */
public class CircleView extends View {

    public int startColor = 0xFFFF5722;
    public int endColor = 0xFFFFC107;

    public float outerCircleRadiusProgress;
    public float innerCircleRadiusProgress;
    public int maxCircleSize;

    public final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final ArgbEvaluator argbEvaluator = new ArgbEvaluator();

    public CircleView(Context context) {
        this(context, null);
    }

    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        circlePaint.setStyle(Paint.Style.FILL);
        maskPaint.setStyle(Paint.Style.FILL);
        maskPaint.setColor(Color.TRANSPARENT);
        maskPaint.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.CLEAR));
        // The cut-out needs its own layer.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        maxCircleSize = Math.min(w, h) / 2;
    }

    public final void setOuterCircleRadiusProgress(float progress) {
        this.outerCircleRadiusProgress = progress;
        float colorProgress = Math.max(0f, Math.min(1f, (progress - 0.5f) * 2f));
        circlePaint.setColor((Integer) argbEvaluator.evaluate(colorProgress, startColor, endColor));
        invalidate();
    }

    public final float getOuterCircleRadiusProgress() {
        return outerCircleRadiusProgress;
    }

    public final void setInnerCircleRadiusProgress(float progress) {
        this.innerCircleRadiusProgress = progress;
        invalidate();
    }

    public final float getInnerCircleRadiusProgress() {
        return innerCircleRadiusProgress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        canvas.drawCircle(cx, cy, outerCircleRadiusProgress * maxCircleSize, circlePaint);
        canvas.drawCircle(cx, cy, innerCircleRadiusProgress * maxCircleSize, maskPaint);
    }
}
