/*
 * Thin static wrappers around the WindowInsetsAnimation constructors, so callers can create bounds
 * and animations through plain method calls; noOp does nothing.
 */
package app.deviceinfo;

import android.graphics.Insets;
import android.view.WindowInsetsAnimation;
import android.view.animation.Interpolator;

public abstract class InsetsAnimationFactory {

    public static void noOp() {
    }

    public static WindowInsetsAnimation.Bounds createBounds(Insets lowerBound, Insets upperBound) {
        return new WindowInsetsAnimation.Bounds(lowerBound, upperBound);
    }

    /**
     * typeMask takes WindowInsets.Type bits and the duration is in milliseconds; these classes
     * exist only from API 30.
     */
    public static WindowInsetsAnimation createInsetsAnimation(int typeMask, Interpolator interpolator, long durationMillis) {
        return new WindowInsetsAnimation(typeMask, interpolator, durationMillis);
    }
}
