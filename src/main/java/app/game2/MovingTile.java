/*
 * Moves a bitmap's bounds by a fixed step of dx and dy, and undoes one step once the rect has
 * crossed the left or top limit.
 */
package app.game2;

import android.graphics.Bitmap;
import android.graphics.RectF;

public final class MovingTile {
    public Bitmap bitmap;
    public RectF bounds;
    public RectF limits;
    public int dx;
    public int dy;

    public final void moveForward() {
        RectF rectf = bounds;
        rectf.left += dx;
        rectf.right += dx;
        rectf.top += dy;
        rectf.bottom += dy;
    }

    public final void moveBack() {
        RectF rectf = bounds;
        // Only the left and top limits are checked. For example, left 5 with limits.left 10 and dx
        // -8 goes back to left 13.
        if (rectf.left < limits.left || rectf.top < limits.top) {
            rectf.left -= dx;
            rectf.right -= dx;
            rectf.top -= dy;
            rectf.bottom -= dy;
        }
    }
}
