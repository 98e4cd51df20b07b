package app.layout;

/**
 * Immutable pair of doubles; both values are fixed at construction.
 */
public final class DoublePoint {
    public final double firstValue;
    public final double secondValue;

    public DoublePoint(double firstValue, double secondValue) {
        this.firstValue = firstValue;
        this.secondValue = secondValue;
    }
}
