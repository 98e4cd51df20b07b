package app.geometry;

/**
 * An upright rectangle of the face swap's OpenCV calls: top-left corner and size, in pixels.
 */
public class Rect2 {
    public int x;
    public int y;
    public int width;
    public int height;

    public Rect2(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /** True when p lies inside, the left and top edges included, the right and bottom not. */
    public boolean contains(Point2 p) {
        return x <= p.x && p.x < x + width && y <= p.y && p.y < y + height;
    }
}
