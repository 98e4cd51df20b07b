package app.dialog;

import app.utils.DrawingItem;

/**
 * Anchored at left and bottom; the hit test extends width to the right and height upward.
 */
public final class LabelShape extends DrawingItem {
    public int bottom;
    public int left;
    public String label;
    public int offsetX;
    public int offsetY;
    public int width;
    public int height;
}
