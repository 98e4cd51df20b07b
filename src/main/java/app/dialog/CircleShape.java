/*
 * Drawing item holding a circle's integer center, radius and padding.
 */
package app.dialog;

import app.utils.DrawingItem;

public final class CircleShape extends DrawingItem {
    public int centerX;
    public int centerY;
    public int radius;
    public int padding;
}
