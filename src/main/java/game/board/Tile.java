package game.board;

import android.graphics.Bitmap;
import android.graphics.RectF;

import app.effects.FrameListener;
import app.effects.ScreenListener;

/**
 * A single drawn board cell: its bitmap, draw bounds, grid index and the piece it shows.
 */
public final class Tile {
    public Bitmap bitmap;
    public RectF bounds;
    public long duration;
    /**
     * Stays -1 until buildTiles sets it to the grid position, row * 8 + col.
     */
    public int index = -1;
    public ScreenListener kind;
    public FrameListener model;
    public Piece piece;
    public long startTime;
}
