/*
 * Holds one drawable frame of a board tile: bitmap, bounds, node, key, timing counters and a
 * selection listener.
 */
package app.game2;

import android.graphics.Bitmap;
import android.graphics.RectF;

import app.levels.SelectionListener;

public final class TileFrame {
    public Bitmap bitmap;
    public long elapsed;
    public TileData node;
    public RectF bounds;

    public Long key;

    public boolean visible;
    public long time;
    public int frame;
    public SelectionListener cell;
}
