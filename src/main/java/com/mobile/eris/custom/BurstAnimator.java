package com.mobile.eris.custom;

import android.animation.ValueAnimator;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;

/**
 * One burst of a ParticleBurstView: the animator of its timeline (0 to 1.4) and what it draws,
 * the particles inside bounds, taken from bitmap. The sizes are shared by every burst.
 */
public final class BurstAnimator extends ValueAnimator {

    public static float density = Resources.getSystem().getDisplayMetrics().density;
    // A particle's radius at rest, and the range of its speed around it.
    public static float baseSize = 2 * density;
    public static float minSize = 1 * density;
    public static float maxSize = 4 * density;
    // How far from the centre of bounds the particles start.
    public static float spread = 12 * density;
    public static final Interpolator interpolator = new AccelerateInterpolator(0.6f);

    public Particle[] particles;
    public Rect bounds;
    public Paint paint;
    public View view;
    // The picture that was burst; particles may share it, so it is not recycled with them.
    public Bitmap bitmap;
}
