/*
 * Drop record for one tile: its bounds, start time, landed flag and a Callback2.
 */
package app.game;

import android.graphics.RectF;

public final class FallingTile {
   public boolean landed;
   public RectF bounds;
   public long startTime;
   public Callback2 onDone;
}
