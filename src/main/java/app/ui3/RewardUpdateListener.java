/*
 * Watches each frame of the slide that CatRunTask starts. The first time the slide passes the
 * reward view, it stops the slide, shows the score gain and plays a diamond animation in the
 * reward layout before reporting success. A tag on the score text records that the reward was
 * granted, so later frames do nothing.
 */
package app.ui3;

import android.graphics.Point;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import androidx.dynamicanimation.animation.DynamicAnimation;

import com.airbnb.lottie.LottieAnimationView;

import app.capture.ActionRunnable;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.ui4.ViewConfig;
import app.ui4.LottieLoader;

public final class RewardUpdateListener implements DynamicAnimation.OnAnimationUpdateListener
{
   public final CatRunTask owner;
   public final View catView;
   public final LottieAnimationView lottieView;

   public RewardUpdateListener(CatRunTask paramOwner, View paramView, LottieAnimationView paramLottieView)
   {
         this.owner = paramOwner;
         this.catView = paramView;
         this.lottieView = paramLottieView;
   }
   
   @Override
   public void onAnimationUpdate(DynamicAnimation animation, float value, float velocity)
   {
      var owner = this.owner;
      var catView = this.catView;
      int x;
      Point cp;
      
      try
      {
         cp = AppUtils.getScreenPoint(catView);

         // Frames are ignored until the spring value falls below the reward view's screen x.
         if (!(value < cp.x))
            return;
      }
      catch (Exception ex)
      {
         CrashReporter.instance.logError(ex, true);               
         return;
      }

      TextView text;
      
      text = owner.scoreText;
      
      try
      {
         // A non-null tag means the reward was already granted through this text view.
         if (text.getTag() != null)
            return;
         
         // Cancelling a DynamicAnimation notifies its end listeners, so CatEndListener runs at
         // this point with canceled set to true.
         animation.cancel();
         // The gain is scoreA minus scoreB; for example, 150 and 100 show "+50".
         text.setText("+" + (owner.scoreA - owner.scoreB));
         text.setTag("value-set");
         lottieView.setSpeed(1);
         
         // Posted on the current thread's looper, ActionRunnable kind 11 runs 1.5 seconds later
         // with this listener and the animation.
         new Handler().postDelayed(new ActionRunnable(this, animation, 11), 1500);        
      }
      catch (Exception ex)
      {
         CrashReporter.instance.logError(ex, true);               
         return;
      }
      
      View rewardLayout = owner.catLayout;
      
      try
      {
         var py = AppUtils.getScreenPoint(rewardLayout).y;
         var aw = owner.anchorView.getMeasuredWidth();
         // The diamond is centered on the reward view's x: with cp.x at 300 and an anchor width of
         // 80, the left edge is 260 and the width is 160.
         var x0 = cp.x - aw / 2;
         var w = aw * 2;
         
         x = py;      
         
         var viewConfig = ViewConfig.create();
         
         viewConfig.activity = owner.host.activity;
         viewConfig.container = owner.rewardLayout;
         viewConfig.tag = "diamond.zip";
         // The top margin is the cat layout's measured height, and the diamond's height is the cat
         // layout's screen y.
         viewConfig.topMargin = rewardLayout.getMeasuredHeight();
         viewConfig.leftMargin = x0;
         viewConfig.duration = 3000L;
         viewConfig.scale = 1.5f;
         viewConfig.ready = false;
         viewConfig.width = w;
         viewConfig.height = x;
               
         LottieLoader.instance.createAnimation(viewConfig);
         // Success is reported only after the diamond is requested; an exception anywhere before
         // this skips it.
         owner.callback.onSuccesfull();         
      }
      catch (Exception ex)
      {
         CrashReporter.instance.logError(ex, true);
         return;
      }
   }
}
