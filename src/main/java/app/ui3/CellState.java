/*
 * Holds one board cell's front and back images, its size, its tile tag and its index, which starts
 * at -1 rather than 0.
 */
package app.ui3;

import android.graphics.drawable.Drawable;

public final class CellState {
    public Drawable backImage;
    public Drawable frontImage;
    public int height;
    public int index;
    public TileTag tileTag;
    public int width;

    public CellState() {
        this.index = -1;
    }
}
