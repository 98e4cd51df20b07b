/*
 * Slides an animated layout across the overlay on a spring and wires up the listeners that award
 * the score and later remove the layout. run positions and shows catLayout, loads a Lottie
 * animation into it, then drives its translation X with a very soft spring. RewardUpdateListener
 * watches each frame and CatEndListener handles the end, and both read this task's fields for the
 * layouts, score text, scores and callback.
 */
package app.ui3;

import android.graphics.Point;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.dynamicanimation.animation.SpringAnimation;

import com.airbnb.lottie.LottieAnimationView;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.ui4.LottieLoader;
import app.ui4.ViewConfig;
import com.mobile.eris.R;

public final class CatRunTask implements Runnable
{
   public final GameOverlayController host;
   public final RelativeLayout catLayout;
   public final Point startPoint;
   public final int offset;
   public final Point centerPoint;
   public final View anchorView;
   public final TextView scoreText;
   public final int scoreA;
   public final int scoreB;
   public final RelativeLayout rewardLayout;
   public final CallbackHandler callback;
   
   public CatRunTask(
      GameOverlayController paramAnimationHelper,
      RelativeLayout paramCatLayout,
      Point paramStartPoint,
      int paramOffset,
      Point paramCenterPoint,
      View paramAnchorView,
      TextView paramScoreText,
      int paramScoreA,
      int paramScoreB,
      RelativeLayout paramRewardLayout,
      CallbackHandler paramCallback)
   {
      host = paramAnimationHelper;
      catLayout = paramCatLayout;
      startPoint = paramStartPoint;
      offset = paramOffset;
      centerPoint = paramCenterPoint;
      anchorView = paramAnchorView;
      scoreText = paramScoreText;
      scoreA = paramScoreA;
      scoreB = paramScoreB;
      rewardLayout = paramRewardLayout;
      callback = paramCallback;
   }

   @Override
   public void run()
   {
      var host = this.host;
      var catLayout = this.catLayout;
      var offset = this.offset;
      var start = this.startPoint;
      int stop;
      
      View v;
      
      // Passed as the right margin of the Lottie view inside catLayout.
      final int CatLength = 100;
   
      try 
      {
         AppUtils.lockOrientation(134);
 
         // The layout starts offset pixels to the right of the start point.
         catLayout.setX(start.x + offset);      
         
         // The spring's target lies twice the offset to the left of zero; for example, an offset
         // of 200 gives a final translation of -400.
         stop = - (offset * 2);
         
         // Vertically, the layout sits 30 dp above the center point.
         catLayout.setY(centerPoint.y - AppUtils.dpToPx(host.activity, 30));         
         catLayout.setVisibility(View.VISIBLE);

         var viewConfig = ViewConfig.create();
          
         viewConfig.activity = host.activity;
         viewConfig.container = catLayout;
         viewConfig.tag = "catrunning.zip";
         viewConfig.scale = 2.0f;
         viewConfig.rightMargin = CatLength;
          
         LottieAnimationView lottieView = LottieLoader.instance.createAnimation(viewConfig);
         
         // The reward view found here is what RewardUpdateListener compares the slide's progress
         // against.
         v = anchorView.findViewById(R.id.rewardViewId);
                  
         catLayout.setTag(99883322, "game");
         
         var listener = new RewardUpdateListener(this, v, lottieView);
         var end = new CatEndListener(this, lottieView);
         
         try
         {
            // Stiffness 0.5 is far below the library's lowest preset of 50, so the slide is slow.
            // RewardUpdateListener may cancel it early once the reward view is passed.
            var sp = new SpringAnimation(catLayout, SpringAnimation.TRANSLATION_X, stop);
            sp.setStartValue(start.x);
            sp.getSpring().setStiffness(.50f);
            sp.addUpdateListener(listener);
            sp.addEndListener(end);
            sp.start();
         }
         catch (Exception ex)
         {
            // Spring setup errors are logged here, separately from the layout and Lottie setup
            // errors caught by the outer block.
            CrashReporter.instance.logError(ex, true);               
         }       
      }
      catch (Exception ex)
      {
         CrashReporter.instance.logError(ex, true);            
      }
      
   }
}
