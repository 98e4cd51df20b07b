/*
 * Reacts to the end of an animation with a follow-up chosen by kind: removing a popup's reaction
 * view or a layout from its parent, shrinking a captured image to nothing, or scheduling a move of
 * a view to a point 50 dp higher. The untyped target and owner fields are cast according to kind,
 * so the constructor caller must pair them correctly. Start, repeat and cancel callbacks do
 * nothing, but Android animators also call onAnimationEnd after a cancel, so the follow-up still
 * runs then.
 */
package app.ui;

import android.animation.Animator;
import android.graphics.Point;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.custom.ViewAnimatorBuilder;

import app.capture.ViewState;
import app.deviceinfo.ActionListener;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.ui3.ActionRunnable3;
import app.ui3.ViewAnimRunnable;

public final class AnimatorEndListener implements Animator.AnimatorListener {
   /**
    * Selects the branch in onAnimationEnd: 0, 1 and 2 have their own cases, and any other value
    * takes the default branch.
    */
   public final int kind;
   public final Object target;
   public final Object owner;

   public AnimatorEndListener(Object owner, Object target, int kind) {
      this.kind = kind;
      this.owner = owner;
      this.target = target;
   }

   /**
    * Fixes kind 2 with the layout stored as owner and the parent as target, so the end branch
    * removes that layout from that parent.
    */
   public AnimatorEndListener(ViewGroup parent, LinearLayout layout) {
      this.kind = 2;
      this.target = parent;
      this.owner = layout;
   }

   @Override
   public final void onAnimationCancel(Animator animator) {
   }

   @Override
   public final void onAnimationEnd(android.animation.Animator animator) {
      Exception e;
      switch(this.kind) {
      case 0:
         StickerPickerPopup stream = (StickerPickerPopup)this.owner;

         try {
            ((android.view.ViewGroup)this.target).removeView(stream.reactionView);
            // Cleared only after removeView returned; if removeView throws, the reference stays
            // set.
            stream.reactionView = null;
            return;
         } catch (Exception ex) {
            e = ex;
            CrashReporter.instance.logError(e, true);
            return;
         }
      case 1:
         ImageView image = ((ViewState)this.target).image;
         ViewAnimatorBuilder builder = new ViewAnimatorBuilder(image);
         // Shrinks the image to scale 0 on both axes over 70 ms; the ActionListener is handed this
         // listener with code 13 to act when the shrink ends.
         builder.setDuration(70L);
         builder.putPropertyValue(View.SCALE_Y, 0.0F);
         builder.putPropertyValue(View.SCALE_X, 0.0F);
         builder.addListener(new ActionListener(this, 13));
         builder.start();
         return;
      case 2:
    	  try {
    		  ((ViewGroup)this.target).removeView((LinearLayout)this.owner);
         } catch (Exception ex) {
            e = ex;
            CrashReporter.instance.logError(e, true);
         }

         return;
      default:
         
    	  ViewAnimRunnable runnable = (ViewAnimRunnable)this.owner;

         try {
            Point prev = new Point();
            Point next = new Point();
            View view = runnable.view;
            prev.x = (int)view.getX();
            int y = (int)view.getY();
            prev.y = y;
            next.x = prev.x;
            // The target keeps x and moves up by 50 dp converted to pixels, since screen y grows
            // downward; with y at 400 and 50 dp equal to 150 px, next.y is 250.
            next.y = y - AppUtils.dpToPx((LiveVideoBroadcastActivity)runnable.owner.activity, 50);
            (new Handler()).postDelayed(new ActionRunnable3(this, 1, prev, next), 200L);
            return;
         } catch (Exception ex) {
            e = ex;
         }

         // Reached only after an exception, since the try block returns on success.
         CrashReporter.instance.logError(e, true);
         return;
      }
   }

   @Override
   public final void onAnimationRepeat(Animator animator) {
   }

   @Override
   public final void onAnimationStart(Animator animator) {
   }
}
