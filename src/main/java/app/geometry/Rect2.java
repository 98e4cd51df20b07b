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
}
