/*
 * Mutable halo particle state. ParticleFilter kind 1 matches it when life <= 0 or alpha < 1.
 */
package app.bubble2;

import android.graphics.RadialGradient;

public final class HaloSprite {
    public RadialGradient heat;
    public int life;
    public float phase;
    public float energy;
    public float alpha;
}
