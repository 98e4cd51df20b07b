/*
 * Builds a drag image of a tile view sized to the board's cells and places it relative to the
 * touch point. The size comes from the tile tag's grid. The picture is a bitmap snapshot of the
 * view, dimmed if the tile is not revealed. The constructor also writes the board's offsetY, which
 * is shared state on the board.
 */
package app.ui3;

import android.graphics.Bitmap;
import android.view.View;

import app.callback.ImageLoader;

public final class ScaledTile {
    public Bitmap bitmap;
    public final BoardManager board;
    public final int height;
    public final int baseHeight;
    public int left;
    public int scaledHeight;
    public int scaledWidth;
    public float scaleX;
    public float scaleY;
    public int top;
    public int touchX;
    public int touchY;
    public final View view;
    public final View width;

    public ScaledTile(BoardManager board, View view, View width, int touchX, int touchY) {
        this.board = board;
        this.view = view;
        this.width = width;
        this.touchX = touchX;
        this.touchY = touchY;
        // board.offsetY is set to one cell size, so every new ScaledTile resets it for the board.
        board.offsetY = Math.round(board.getCellSize());
        TileTag tag = (TileTag)view.getTag();
        // Columns come from the first grid row, so the grid must have at least one row.
        int columns = tag.grid[0].length;
        this.scaledWidth = board.getCellSize() * columns;
        int rows = tag.grid.length;
        this.scaledHeight = board.getCellSize() * rows;
        this.height = this.scaledWidth;
        this.baseHeight = this.scaledHeight;
        ImageLoader.getInstance();
        Bitmap snapshot = ImageLoader.viewToBitmap(view.getWidth(), view, view.getHeight());
        this.bitmap = snapshot;
        if(!tag.revealed) {
            ImageLoader.getInstance();
            this.bitmap = ImageLoader.dimmedCopy(snapshot);
        }
        // updateScale must run after the sizes are set, and again whenever touchX, touchY or the
        // scaled sizes change.
        this.updateScale();
    }

    public final void updateScale() {
        // Example: with a cell size of 50 and a grid of 2 rows by 3 columns, the scaled size is
        // 150 x 100. A 300 x 200 view then gives scales of 0.5.
        this.scaleX = ((float)this.scaledWidth) / ((float)this.view.getWidth());
        this.scaleY = ((float)this.scaledHeight) / ((float)this.view.getHeight());
        // Continuing the example with a touch at (400, 600), left is (400 - 75) / 0.5 = 650, so
        // the image is centred horizontally on the touch.
        this.left = (int)(((float)(this.touchX - this.scaledWidth / 2)) / this.scaleX);
        // top is (600 - 100 - 50) / 0.5 = 900, which keeps the image a full cell above the touch
        // point.
        this.top = (int)(((float)(this.touchY - this.scaledHeight - this.board.offsetY)) / this.scaleY);
    }
}
