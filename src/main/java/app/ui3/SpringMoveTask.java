/*
 * Moves a view to a target point with two independent springs, one on translation X and one on
 * translation Y, both starting from a given start point. Both springs report to a single
 * GameEngine end listener, which is built around this task and so can reach its callback and
 * points.
 */
package app.ui3;

import android.graphics.Point;
import android.view.View;

import androidx.dynamicanimation.animation.SpringAnimation;

import app.deviceinfo.CrashReporter;
import app.ui4.LoadCallback;

public final class SpringMoveTask implements Runnable
{
   public final GameOverlayController host;
   public final View view;
   public final Point startPoint;
   public final Point targetPoint;
   public final float dampingRatio;
   public final float stiffness;
   public final LoadCallback callback;

   /**
    * The argument order differs from the field order: the first Point is the target and the second
    * is the start.
    */
   public SpringMoveTask(GameOverlayController paramAnimationHelper, View paramView, LoadCallback paramLoadCallback, Point paramPoint1, float paramFloat1, float paramFloat2, Point paramPoint2)
   {
         this.host = paramAnimationHelper;
         this.view = paramView;
         this.callback = paramLoadCallback;
         this.targetPoint = paramPoint1;
         this.dampingRatio = paramFloat1;
         this.stiffness = paramFloat2;
         this.startPoint = paramPoint2;
   }
   
   @Override
   public void run()
   {
      var view = this.view;
      var start = this.startPoint;
      var dest = this.targetPoint;
      var damp = this.dampingRatio;
      var stf = this.stiffness;
      var self = this;
      
      try
      {
         // The same listener is added to both springs, so it is notified once for each axis.
         var listener = new GameEngine(self);
         var sa = new SpringAnimation(view, SpringAnimation.TRANSLATION_X, dest.x);
         var sb = new SpringAnimation(view, SpringAnimation.TRANSLATION_Y, dest.y);

         // -1 selects the default damping ratio
         if (damp == -1)
         {
            sa.getSpring().setDampingRatio(.75f);
            sb.getSpring().setDampingRatio(.75f);
         }
         else
         {
            sa.getSpring().setDampingRatio(damp);
            sb.getSpring().setDampingRatio(damp);
         }

         // -1 selects the default stiffness
         if (stf == -1)
         {
            sa.getSpring().setStiffness(50f);
            sb.getSpring().setStiffness(50f);
         }
         else
         {
            sa.getSpring().setStiffness(stf);
            sb.getSpring().setStiffness(stf);
         }
         
         sa.addEndListener(listener);
         sb.addEndListener(listener);
         
         // Start values come from the start point rather than from the view's current translation.
         sa.setStartValue(start.x);
         sa.start();
         
         sb.setStartValue(start.y);
         sb.start();    
      }
      catch (Exception ex)
      {
         CrashReporter.instance.logError(ex, true);
      }
   }
}
