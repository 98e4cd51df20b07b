package app.geometry;

/**
 * A point of the face swap's OpenCV calls, in pixels.
 */
public class Point2 {
    public double x;
    public double y;

    public Point2(double x, double y) {
        this.x = x;
        this.y = y;
    }
}
