package com.mobile.eris.custom;

import android.graphics.Bitmap;

/**
 * One piece of a ParticleBurstView burst: a dot of color, or a small bitmap, thrown from
 * (startX, startY) with horizontal speed vx on a parabola that peaks peakHeight up. delay and
 * fadeStart cut its visible part out of the burst's 0..1 timeline.
 */
public final class Particle {
    public float x;
    public float y;
    public float startX;
    public float startY;
    public float vx;
    public float gravity;
    public float peakHeight;
    public float radius;
    public float speed;
    public float delay;
    public float fadeStart;
    public float alpha;
    public int color;
    public Bitmap bitmap;
}
