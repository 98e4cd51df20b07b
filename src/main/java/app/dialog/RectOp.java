package app.dialog;

import app.utils.DrawingItem;

/**
 * A rectangle drawn on a DrawingCanvas, by its edges.
 */
public final class RectOp extends DrawingItem {
    public int left;
    public int top;
    public int right;
    public int bottom;
}
