package app.layout;

/**
 * Immutable pair of floats; both values are fixed at construction.
 */
public final class FloatPoint {
    public final float firstValue;
    public final float secondValue;

    public FloatPoint(float firstValue, float secondValue) {
        this.firstValue = firstValue;
        this.secondValue = secondValue;
    }
}
