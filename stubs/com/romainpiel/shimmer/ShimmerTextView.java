package com.romainpiel.shimmer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Stand-in for com.romainpiel.shimmer.ShimmerTextView of the Shimmer library, which Maven Central
 * does not serve: a TextView whose text is painted through a horizontal gradient (text color, a
 * light band, text color) while a Shimmer moves the band's position (gradientX) across it.
 */
public class ShimmerTextView extends TextView {
    private static final int DEFAULT_REFLECTION_COLOR = 0xFFFFFFFF;

    private final Matrix linearGradientMatrix = new Matrix();
    private LinearGradient linearGradient;
    private int primaryColor;
    private int reflectionColor = DEFAULT_REFLECTION_COLOR;
    private float gradientX;
    private boolean isShimmering;

    public ShimmerTextView(Context context) {
        super(context);
        primaryColor = getCurrentTextColor();
    }

    public ShimmerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        primaryColor = getCurrentTextColor();
    }

    public ShimmerTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        primaryColor = getCurrentTextColor();
    }

    public float getGradientX() {
        return gradientX;
    }

    public void setGradientX(float gradientX) {
        this.gradientX = gradientX;
        invalidate();
    }

    public boolean isShimmering() {
        return isShimmering;
    }

    public void setShimmering(boolean isShimmering) {
        this.isShimmering = isShimmering;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetLinearGradient();
    }

    private void resetLinearGradient() {
        primaryColor = getCurrentTextColor();
        // The band is a third of the view wide and starts just left of it.
        linearGradient = new LinearGradient(-getWidth(), 0, 0, 0,
                new int[]{primaryColor, reflectionColor, primaryColor},
                new float[]{0, 0.5f, 1},
                Shader.TileMode.CLAMP);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (isShimmering && linearGradient != null) {
            if (getPaint().getShader() == null) {
                getPaint().setShader(linearGradient);
            }
            linearGradientMatrix.setTranslate(2 * gradientX, 0);
            linearGradient.setLocalMatrix(linearGradientMatrix);
        } else {
            getPaint().setShader(null);
        }
        super.onDraw(canvas);
    }
}
