/*
 * Animation record for a tile moving from start to end; bounds is built once from the given
 * rectangle through AppUtils2.copyRect.
 */
package app.game;

import android.graphics.RectF;

import app.json.AppUtils2;

public final class TileAnimation {
   public int frame;
   public RectF start;
   public RectF end;
   public Tile tile;
   public final RectF bounds;

   public TileAnimation(RectF source) {
      this.bounds = AppUtils2.copyRect(source);
   }
}
