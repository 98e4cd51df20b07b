/*
 * Drawing item storing an ellipse as integer bounding-box edges plus padding.
 */
package app.dialog;

import app.utils.DrawingItem;

public final class EllipseShape extends DrawingItem {
    public int top;
    public int bottom;
    public int left;
    public int padding;
    public int right;
}
