/*
 * Completes the second view's slide: when its spring animation finishes, the second entry of the
 * holder's target view array is removed from the holder's container.
 */
package app.capture;

import android.view.View;

import androidx.dynamicanimation.animation.DynamicAnimation;

public final class HideSecondOnEnd implements DynamicAnimation.OnAnimationEndListener {
   public final SlideSecondTask owner;

   public HideSecondOnEnd(SlideSecondTask task) { this.owner = task; }

   @Override
   public final void onAnimationEnd(DynamicAnimation animation, boolean canceled, float value, float velocity) {
      LiveGiftAnimator.removeViewSafely(this.owner.owner.holder.container, ((View[]) this.owner.owner.holder.params.target)[1], null);
   }
}
