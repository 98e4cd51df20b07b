/*
 * Holds a static interpolator field that stays null until something assigns it.
 */
package app.particles;

import android.graphics.Paint;

public abstract class ParticleDefaults {
    public static FadeOutInterpolator interpolator;

    static {
        new Paint().setStyle(Paint.Style.FILL);
    }
}
