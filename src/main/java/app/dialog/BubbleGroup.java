package app.dialog;

import android.graphics.Path;

import app.utils.DrawingItem;

/**
 * A finished stroke of a DrawingCanvas: its path, drawn with the pen's color and width at the
 * time (or the eraser's).
 */
public final class BubbleGroup extends DrawingItem {
    public final int strokeWidth;
    public final Path path;

    public BubbleGroup(int color, int strokeWidth, Path path) {
        this.color = color;
        this.strokeWidth = strokeWidth;
        this.path = path;
    }
}
