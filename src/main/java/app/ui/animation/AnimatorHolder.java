/*
 * Builds one linear 0-to-1 ValueAnimator per holder, chosen by type: type 1 loops forever with a
 * 2-second cycle, and any other type plays once over 250 ms. The animator is created in the
 * constructor and is not started here.
 */
package app.ui.animation;

import android.animation.ValueAnimator;
import android.view.animation.LinearInterpolator;

public final class AnimatorHolder
{
  public final int type;
  public final ValueAnimator animator;
  
  public AnimatorHolder(int type)
  {
    this.type = type;
    switch (type)
    {
    case 1: 
      {
        ValueAnimator loopAnimator = ValueAnimator.ofFloat(new float[] { 0.0F, 1.0F });
        loopAnimator.setRepeatCount(ValueAnimator.INFINITE);
        loopAnimator.setDuration(2000L);
        loopAnimator.setInterpolator(new LinearInterpolator());
        this.animator = loopAnimator;
        return;
      }
    default: 
      {
        ValueAnimator onceAnimator = ValueAnimator.ofFloat(new float[] { 0.0F, 1.0F });
        onceAnimator.setInterpolator(new LinearInterpolator());
        onceAnimator.setDuration(250L);
        this.animator = onceAnimator;
        return;
      }
    }
  }
  
  /**
   * Both branches return the same animator, so the result does not depend on type.
   */
  public final ValueAnimator getAnimator()
  {
    switch (this.type)
    {
    case 0: 
      return this.animator;
    default: 
      return this.animator;
    }
  }
}
