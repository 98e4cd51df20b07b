/*
 * Completes the first view's slide-out: when the spring ends, the first view in the holder's
 * target array is removed from the holder's container.
 */
package app.capture;

import android.view.View;

import androidx.dynamicanimation.animation.DynamicAnimation;

import app.deviceinfo.CrashReporter;

public final class RemoveViewOnEnd implements DynamicAnimation.OnAnimationEndListener {
   public final SlideOutTask slideTask;

   public RemoveViewOnEnd(SlideOutTask task) { this.slideTask = task; }

   @Override
   public final void onAnimationEnd(DynamicAnimation animation, boolean canceled, float value, float velocity) {
      // Any failure during removal, such as a bad cast of the target array, is reported to
      // CrashReporter instead of escaping the animation callback.
      try {
         LiveGiftAnimator.removeViewSafely(this.slideTask.owner.holder.container, ((View[]) this.slideTask.owner.holder.params.target)[0], null);
      } catch (Exception e) {
         CrashReporter.instance.report(e, true);
      }
   }
}
