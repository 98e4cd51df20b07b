/*
 * Removes the cat animation layout once its horizontal spring stops, but only if the layout is
 * marked as finished. CatRunTask registers this as the spring's end listener and shares its cat
 * layout, reward layout and overlay host with it. The Lottie view loaded into the layout is
 * stopped before the layout is removed.
 */
package app.ui3;

import android.view.View;

import androidx.dynamicanimation.animation.DynamicAnimation;

import com.airbnb.lottie.LottieAnimationView;

import app.deviceinfo.CrashReporter;
import com.mobile.eris.R;

public final class CatEndListener implements DynamicAnimation.OnAnimationEndListener
{
   public final CatRunTask owner;
   public final LottieAnimationView lottieView;
   
   public CatEndListener(CatRunTask paramOwner, LottieAnimationView paramLottieView)
   {
         this.owner = paramOwner;
         this.lottieView = paramLottieView;
   }
   
   @Override
   public void onAnimationEnd(
      DynamicAnimation animation, 
      boolean canceled,
      float value,
      float velocity)
   {
      var owner = this.owner;
      View catLayout;
      
      catLayout = owner.catLayout;
            
      try
      {        
         // The end callback fires both when the spring settles and when it is cancelled. Only a
         // layout whose position tag holds "end" is torn down; any other tag leaves it on screen.
         if ("end".equals(catLayout.getTag(R.id.posTagId)))
         {
            var lv = this.lottieView;
            
            if (lv != null)
               lv.cancelAnimation();
            
            owner.host.removeViewSafely(owner.rewardLayout, catLayout, null);
         }    
      }
      catch (Exception ex)
      {
         CrashReporter.instance.logError(ex, true);               
      }
   }
}
