/*
 * Plain mutable holder for the settings and gradient object of one arc; it has no behaviour.
 */
package com.mobile.eris.custom;

import android.graphics.SweepGradient;

public final class GradientState {
    public String title;
    public float sweepAngle;
    public int radius;
    public int strokeWidth;
    public int startColor;
    public int endColor;
    public SweepGradient gradient;
}
