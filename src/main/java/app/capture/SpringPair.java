/*
 * Holds the x and y spring animations for one view plus a ready flag. A new pair starts not ready,
 * with no springs.
 */
package app.capture;

import androidx.dynamicanimation.animation.SpringAnimation;

public final class SpringPair {
    public boolean ready;
    public SpringAnimation xSpring;
    public SpringAnimation ySpring;

    public SpringPair() {
        this.ready = false;
        this.xSpring = null;
        this.ySpring = null;
    }
}
