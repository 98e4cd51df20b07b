/*
 * The constructor used picks what happens when an animation ends. Kind 0 restarts the stored
 * animation on the text view every time it ends. Kind 1 restarts it only while a countdown tag on
 * the view is positive. Kind 2 asks the chat overlay panel to clear the given layout. The
 * animation field holds the Animation, or the panel for kind 2, so each cast depends on kind.
 * Start and repeat events are ignored.
 */
package R;

import android.view.View;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.deviceinfo.CrashReporter;
import payment.ui.NoOpCallback;

public final class AnimationCallback implements Animation.AnimationListener {
   public final int kind;
   public final Object animation;
   public final View view;

   public AnimationCallback(TextView textView, Animation animation) {
      kind = 0;
      this.view = textView;
      this.animation = animation;
   }

   @Override
   public final void onAnimationEnd(Animation animation) {
      switch (kind) {
         case 0:
            try {
               ((TextView) this.view).startAnimation((Animation) this.animation);
            } catch(Exception x) {
               CrashReporter.instance.logError(x, true);
            }
            break;
         case 1:
            TextView c = (TextView) view;
            try {
               // Each end lowers the stored count by one and replays, so a count of 3 gives three
               // more plays. A null tag or a count of 0 ends the loop.
               if (c.getTag(2130772047) != null) {
                  Integer remaining = (Integer) c.getTag(2130772047);
                  if (remaining > 0) {
                     remaining -= 1;
                     c.setTag(2130772047, remaining);
                     c.startAnimation((Animation) this.animation);
                  }
               }
            } catch(Exception x) {
               CrashReporter.instance.logError(x, true);
            }
            break;
         default:
            RelativeLayout l = (RelativeLayout) this.view;
            (((ChatOverlayPanel) this.animation)).clearLayout(l);
      }
   }

   @Override
   public final void onAnimationRepeat(Animation animation) {
   }

   @Override
   public final void onAnimationStart(Animation animation) {
   }

   /**
    * The third parameter only selects the counting kind and is not stored.
    */
   public AnimationCallback(TextView textView, Animation animation, NoOpCallback noOpCallback) {
      kind = 1;
      this.view = textView;
      this.animation = animation;
   }

   public AnimationCallback(ChatOverlayPanel panel, RelativeLayout view) {
      kind = 2;
      this.animation = panel;
      this.view = view;
   }

   private final void fadeIn(Animation animation) {
   }

   private final void fadeOut(Animation animation) {
   }

   private final void slideIn(Animation animation) {
   }

   private final void slideOut(Animation animation) {
   }

   private final void hideView(Animation animation) {
   }

   private final void showView(Animation animation) {
   }
}
