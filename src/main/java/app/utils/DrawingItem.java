package app.utils;

/**
 * One thing drawn on a DrawingCanvas (a stroke, a circle, a rectangle, an ellipse or a label), in
 * its color. The canvas keeps them in drawing order in DrawingCanvas.shapes.
 */
public abstract class DrawingItem {
    public int color;
}
