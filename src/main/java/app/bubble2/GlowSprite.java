/*
 * Mutable state for one glow particle. ParticleFilter kind 0 matches it once life <= 0 or alpha <
 * 1.
 */
package app.bubble2;

import android.graphics.Bitmap;
import android.graphics.RadialGradient;
import android.graphics.RectF;

public final class GlowSprite {
    public RadialGradient fog;
    public Bitmap glow;
    public RectF area;
    public int life;
    public float alpha;
    public float vy;
}
