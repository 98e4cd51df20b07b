package app.geometry;

import org.opencv.core.Mat;

/**
 * A one-column matrix of points or values for the face swap's OpenCV calls: the points given to
 * it, or what an OpenCV call writes into it (hull indices, triangle corners). The values are kept
 * here, one row per point; depth is 2 for float points and 3 for integer points.
 */
public class PointSet extends Mat {
    public float[] data = new float[0];
    public int channels = 1;
    public int depth = 2;

    public PointSet() {
    }

    public PointSet(Point2[] points, int depth) {
        this.depth = depth;
        setPoints(points);
    }

    public void setPoints(Point2[] points) {
        this.channels = 2;
        this.data = new float[points.length * 2];
        for (int i = 0; i < points.length; i++) {
            this.data[i * 2] = (float) points[i].x;
            this.data[i * 2 + 1] = (float) points[i].y;
        }
    }

    /** The number of rows. */
    @Override
    public int o() {
        return this.data.length / this.channels;
    }

    /** The number of values held (rows times channels). */
    public int validCount() {
        return this.data.length;
    }

    /** Copies the values, rounded, into out; out must not be longer than validCount. */
    public void toIntArray(int[] out) {
        for (int i = 0; i < out.length; i++) {
            out[i] = Math.round(this.data[i]);
        }
    }

    /** Copies the values into out; out must not be longer than validCount. */
    public void toFloatArray(float[] out) {
        System.arraycopy(this.data, 0, out, 0, out.length);
    }

    @Override
    public String toString() {
        return "PointSet [" + o() + "x1, " + this.channels + " channels]";
    }
}
