/*
 * Draws one frame of a sparkle burst around a MeteorEffect. index is the step that grows two
 * squares out from the meteor centre; twelve sparkle images are scattered within 2.5 times the
 * meteor size, and the brush frame for that step is drawn over the outer square. A second
 * constructor fills the same broad fields with four strings, an algorithm name and an iteration
 * count, which SecureConfigReader passes to buildAesKey.
 */
package app.crypto;

import app.bubble.DrawCallback;
import app.bubble.Renderer;
import app.bubble2.MeteorEffect;
import app.deviceinfo.CrashReporter;
import app.group.FrameInfo;

import android.graphics.Paint;
import android.graphics.RectF;

import java.io.Serializable;
import java.util.Random;

public final class SparkleEffect implements DrawCallback {
   /**
    * Holds a Random or a String, depending on the constructor.
    */
   public final Serializable random;
   public final Object shape;
   public final Object paint;
   public final Serializable brushes;
   public final Object source;
   public final int count;
   public int index = 0;

   public SparkleEffect(String code1, String code2, String code3, String code4, String algorithm, int iterations) {
      this.random = code1;
      this.shape = code2;
      this.paint = code3;
      this.brushes = code4;
      this.source = algorithm;
      this.count = iterations;
      if (code1 != null) {
         // With the string constructor, index is half the length of code1; for example 32
         // characters give 16.
         this.index = code1.length() / 2;
      }

   }

   public SparkleEffect(MeteorEffect meteor, int count, int index, Random random, FrameInfo shape, Paint paint, FrameInfo[] brushes) {
      this.source = meteor;
      this.count = count;
      this.index = index;
      this.random = random;
      this.shape = shape;
      this.paint = paint;
      this.brushes = brushes;
   }

   @Override
   public void draw(Renderer renderer) {
      Random rng = (Random)this.random;
      int step = this.index;
      MeteorEffect meteor = (MeteorEffect)this.source;

      try {
         float spread = meteor.size * 2.5F;
         // Each step widens by spread/count. For example, size 8 and count 4 give spread 20 and
         // stepSize 5, so step 2 grows each side by 10.
         float stepSize = spread / (float)this.count;
         RectF outer = new RectF(meteor.area.centerX(), meteor.area.centerY(), meteor.area.centerX(), meteor.area.centerY());
         // Starts as the same centre point and grows the same way, so its centre stays at the
         // meteor centre.
         RectF inner = new RectF(outer.centerX(), outer.centerY(), outer.centerX(), outer.centerY());
         outer.left -= (float)step * stepSize;
         outer.top -= (float)step * stepSize;
         outer.right += (float)step * stepSize;
         outer.bottom += (float)step * stepSize;
         inner.left -= (float)step * stepSize;
         inner.top -= (float)step * stepSize;
         inner.right += (float)step * stepSize;
         inner.bottom += (float)step * stepSize;
         float sparkleSize = meteor.size / 4.0F;

         for(int i = 0; i < 12; ++i) {
            float x = inner.centerX() + rng.nextFloat() * spread;
            // nextFloat is in [0,1), so offsets fall in [-spread/2, spread/2) around the meteor
            // centre.
            x -= spread / 2.0F;
            float y = inner.centerY() + rng.nextFloat() * spread;
            y -= spread / 2.0F;
            RectF sparkle = new RectF(x - sparkleSize / 2.0F, y - sparkleSize / 2.0F, x + sparkleSize / 2.0F, y + sparkleSize / 2.0F);
            renderer.drawImage((FrameInfo)this.shape, null, sparkle, (Paint)this.paint);
         }

         // step indexes brushes directly, so it must be below brushes.length; a step out of range
         // is caught and logged.
         renderer.drawImage(((FrameInfo[])this.brushes)[step], null, outer, (Paint)meteor.host.tertiary);
      } catch (Exception e) {
         CrashReporter.instance.logError(e, true);
      }

   }
}
