package app.bubble2;

import android.graphics.RadialGradient;
import android.graphics.RectF;

/**
 * Mutable state for one ring particle. ParticleFilter kind 2 matches it once alpha <= 0 or size <
 * 1.
 */
public final class RingSprite {
    public RadialGradient shader;
    public RectF bounds;
    public int alpha;
    public float size;
    public float x;
}
