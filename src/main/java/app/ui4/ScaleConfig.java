/*
 * Pairs a float value with a GameCallbacks reference.
 */
package app.ui4;

import R.GameCallbacks;

public final class ScaleConfig {
    public GameCallbacks animator;
    public float value;
}
