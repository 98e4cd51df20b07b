/*
 * Layout slot for one tile, set as the tile's holder. After populateRows, bounds is the tile's own
 * RectF. A speed of -1 means no drop speed yet, and advancePhase picks one on the slot's first
 * phase-4 step.
 */
package app.game;

import android.graphics.RectF;

import app.bubble.DrawCallback;

public final class TileSlot {
   public RectF bounds;
   public RectF targetBounds;
   public Tile tile;
   public FallingTile drop;
   public float speed = -1.0F;
   public long stamp = -1L;
   public long startTime;
   public long lastMoveTime;
   public int column = -1;
   public int row;
   public DrawCallback image;
   public long elapsed;
   public boolean settled;
   public Long expiry;
}
