/*
 * Chains a follow-up step onto a load callback. When the load succeeds, the wrapped
 * CallbackHandler runs first, and then the overlay controller shows a bonus badge using the stored
 * anchor, score text, slot, layout, position and delay.
 */
package app.ui3;

import android.graphics.Point;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.deviceinfo.CrashReporter;
import app.ui4.LoadCallback;

/**
 * Runs the wrapped callback, then shows the bonus badge with a new CallbackHandler.
 */
public final class RewardCallback implements LoadCallback
{
   public final GameOverlayController host;
   public final CallbackHandler callback;
   public final View anchor;
   public final TextView scoreText;
   public final int slot;
   public final RelativeLayout layout;
   public final Point position;
   public final int delay;
   public final OverlayItem next;
   
   /**
    * The first Point argument is not kept; position comes from the second one.
    */
   public RewardCallback(GameOverlayController paramAnimationHelper, CallbackHandler paramConfigModel, View paramView, TextView paramTextView, int paramSlot, RelativeLayout paramLayout, Point paramPoint1, Point paramPoint2, int paramDelay, OverlayItem paramOverlayItem)
   {
         this.host = paramAnimationHelper;
         this.callback = paramConfigModel;
         this.anchor = paramView;
         this.scoreText = paramTextView;
         this.slot = paramSlot;
         this.layout = paramLayout;
         this.position = paramPoint2;
         this.delay = paramDelay;
         this.next = paramOverlayItem;
   }
   
   @Override
   public void onSuccesfull(Object... parameters)
   {
      var self = this;
      
      try
      {
         // Both steps share one try. If the wrapped callback throws, the badge is not shown and
         // the exception is logged.
         self.callback.onSuccesfull(parameters);
         
         GameOverlayController.showBonusBadge(
            host, 
            self.anchor,
            self.scoreText,
            self.slot,
            self.layout,
            self.position,
            self.delay,
            new CallbackHandler(self, 2));   
      }
      catch (Exception ex)
      {
         CrashReporter.instance.logError(ex, true);
      }  
   }

   @Override
   public void onFailed(Object... paramVarArgs)
   {

   }
}
