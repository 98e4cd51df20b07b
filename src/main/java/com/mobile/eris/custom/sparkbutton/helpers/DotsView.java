package com.mobile.eris.custom.sparkbutton.helpers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The dots that fly out of a pressed button: two rings of DOTS_COUNT dots, a big outer ring and a
 * small inner one slightly turned, moving outward and shrinking as currentProgress goes from 0 to
 * 1. The outer dots use startColor and endColor, the inner ones their lighter variants.
 */
public class DotsView extends View {

    public static final int DOTS_COUNT = 8;
    public static final int OUTER_DOTS_POSITION_ANGLE = 360 / DOTS_COUNT;

    public int startColor = 0xFFFF5722;
    public int startColorLight = 0xFFFF8A65;
    public int endColor = 0xFFFFC107;
    public int endColorLight = 0xFFFFD54F;

    public int maxDotSize = 5;
    public float currentProgress;
    public float maxOuterDotsRadius;
    public float maxInnerDotsRadius;

    public final Paint[] circlePaints = new Paint[4];

    public DotsView(Context context) {
        this(context, null);
    }

    public DotsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int i = 0; i < circlePaints.length; i++) {
            circlePaints[i] = new Paint(Paint.ANTI_ALIAS_FLAG);
            circlePaints[i].setStyle(Paint.Style.FILL);
        }
    }

    public final void setMaxDotSize(int size) {
        this.maxDotSize = size;
    }

    public final void setCurrentProgress(float progress) {
        this.currentProgress = progress;
        // The dots start in the colors, fade to their light variants and out at the end.
        circlePaints[0].setColor(startColor);
        circlePaints[1].setColor(startColorLight);
        circlePaints[2].setColor(endColor);
        circlePaints[3].setColor(endColorLight);
        int alpha = progress < 0.6f ? 255 : (int) (255 * Math.max(0f, 1f - (progress - 0.6f) / 0.4f));
        for (Paint paint : circlePaints) {
            paint.setAlpha(alpha);
        }
        postInvalidate();
    }

    public final float getCurrentProgress() {
        return currentProgress;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        maxOuterDotsRadius = w / 2f - maxDotSize * 2;
        maxInnerDotsRadius = 0.8f * maxOuterDotsRadius;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (currentProgress <= 0f) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The outer ring runs out fast and its dots shrink in the second half.
        float outerRadius = maxOuterDotsRadius * Math.min(1f, Math.min(currentProgress, 0.3f) / 0.3f * 0.8f + (currentProgress > 0.3f ? (currentProgress - 0.3f) / 0.7f * 0.2f : 0f));
        float outerDot = currentProgress < 0.7f ? maxDotSize : maxDotSize * Math.max(0f, 1f - (currentProgress - 0.7f) / 0.3f);
        float innerRadius = maxInnerDotsRadius * Math.min(1f, currentProgress / 0.5f);
        float innerDot = currentProgress < 0.2f ? maxDotSize : maxDotSize * Math.max(0f, 1f - (currentProgress - 0.2f) / 0.8f) * 0.7f;
        for (int i = 0; i < DOTS_COUNT; i++) {
            double angle = Math.toRadians(i * OUTER_DOTS_POSITION_ANGLE);
            canvas.drawCircle(cx + (float) (outerRadius * Math.cos(angle)), cy + (float) (outerRadius * Math.sin(angle)),
                    outerDot, circlePaints[i % 2 == 0 ? 0 : 2]);
            double innerAngle = Math.toRadians(i * OUTER_DOTS_POSITION_ANGLE - 10);
            canvas.drawCircle(cx + (float) (innerRadius * Math.cos(innerAngle)), cy + (float) (innerRadius * Math.sin(innerAngle)),
                    innerDot, circlePaints[i % 2 == 0 ? 1 : 3]);
        }
    }
}
