package app.bubble2;

import android.graphics.RadialGradient;
import android.graphics.RectF;

/**
 * Mutable state for one ring particle. ParticleFilter kind 2 matches it once life <= 0 or alpha <
 * 1.
 */
public final class RingSprite {
    public RadialGradient rays;
    public RectF area;
    public int life;
    public float alpha;
    public float strength;
}
