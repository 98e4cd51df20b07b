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
    // Text size in pixels; width and height are measured from it when the label is drawn.
    public int textSize;
}
