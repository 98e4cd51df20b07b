/*
 * Keeps opacity at 1 until progress reaches 0.9, then drops it linearly to 0 at 1.0; 0.95 gives
 * 0.5.
 */
package app.particles;

import android.view.animation.Interpolator;

/**
 * <p>Interpolator for gradually fading out particles.</p>
 *
 */
public final class FadeOutInterpolator implements Interpolator {

    @Override
    public final float getInterpolation(float v) {
        if (v >= 0.9f) {
            return 1f - (v - 0.9f) * 10;
        } else {
            return 1f;
        }
    }
}
