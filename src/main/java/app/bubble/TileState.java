package app.bubble;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import app.broadcast.ui.BroadcastController;
import app.group.FrameInfo;

/**
 * Mutable per-tile draw state. Every field is public and set by callers, and the class adds no
 * checks of its own.
 */
public final class TileState {

    public FrameInfo image;
    public int index;
    public Rect bounds;

    public RectF srcRect;
    public RectF dstRect;
    public boolean visible;
    public Bitmap bitmap;

    public Paint paint;
    public int alpha;
    public float scale;

    public BroadcastController owner;
}
