/*
 * One board bubble: its type, position data, layout bounds, owning slot and animation frames.
 * nextFrame returns the current frame and advances the index once frameDuration ms have passed,
 * wrapping to 0. setType and setFrames restart at frame 0.
 */
package app.game;

import android.graphics.RectF;

import app.deviceinfo.LocationCache;

import app.group.FrameInfo;

public final class Tile {
   public long lastFrameTime;
   public int frameIndex;
   public BubbleType type;
   public int column;
   public boolean flag;
   public LocationCache hint;
   public FrameInfo[] frames;
   public int row;
   public TileSlot holder;
   public RectF bounds;
   public int frameDuration = 40;
   public int level;
   // The item id this tile stands for (the key of its picked quantity).
   public long id;

   public final FrameInfo nextFrame() {
      if(this.frames != null) {
         FrameInfo frame = this.frames[this.frameIndex];
         // A single-frame array never advances. The frame returned is read before the index moves,
         // so with 3 frames at index 2 the call returns frame 2 and wraps the index to 0.
         if(this.frames.length > 1 && System.currentTimeMillis() - this.lastFrameTime > (long)(this.frameDuration)) {
            ++this.frameIndex;
            if(this.frameIndex == this.frames.length) {
               this.frameIndex = 0;
            }

            this.lastFrameTime = System.currentTimeMillis();
         }

         return frame;
      } else {
         return null;
      }
   }

   public final void setFrames(FrameInfo[] frames) {
      this.frames = frames;
      this.frameIndex = 0;
   }

   public final void setType(BubbleType type) {
      this.type = type;
      this.frameIndex = 0;
      // Only these types change frameDuration; every other type keeps its current value, which
      // starts at 40.
      if(type == BubbleType.ANIMATED) {
         this.frameDuration = 60;
      } else if(type == BubbleType.MINE || type == BubbleType.LIGHTNING_ORB) {
         this.frameDuration = 80;
      }

   }
}
