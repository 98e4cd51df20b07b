package app.geometry;

/**
 * A three-channel value (a color, or per-channel factors) for the face swap's OpenCV calls.
 */
public class Color3 {
    public final double[] val;

    public Color3(double v0, double v1, double v2) {
        this.val = new double[]{v0, v1, v2};
    }
}
