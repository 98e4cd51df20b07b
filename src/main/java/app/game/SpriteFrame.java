/*
 * One positioned sprite: its drawing bounds, its frame image and its x and y offsets.
 */
package app.game;

import android.graphics.RectF;

import app.group.FrameInfo;

public final class SpriteFrame {
   public RectF bounds;
   public FrameInfo image;
   public float offsetX;
   public float offsetY;
}
