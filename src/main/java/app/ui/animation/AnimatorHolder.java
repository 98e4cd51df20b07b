package app.ui.animation;

import android.animation.ValueAnimator;
import android.view.animation.LinearInterpolator;

/**
 * Builds a linear animator from 0 to 1. Type 1 loops forever with a 2-second cycle, and any other
 * type runs once over 250 ms.
 */
public final class AnimatorHolder
{
  public final int type;
  public final ValueAnimator animator;
  
  public AnimatorHolder(int paramInt)
  {
    this.type = paramInt;
    switch (paramInt)
    {
    case 1: 
      {
        ValueAnimator localValueAnimator1 = ValueAnimator.ofFloat(new float[] { 0.0F, 1.0F });
        localValueAnimator1.setRepeatCount(ValueAnimator.INFINITE);
        localValueAnimator1.setDuration(2000L);
        localValueAnimator1.setInterpolator(new LinearInterpolator());
        this.animator = localValueAnimator1;
        return;
      }
    default: 
      {
        ValueAnimator localValueAnimator2 = ValueAnimator.ofFloat(new float[] { 0.0F, 1.0F });
        localValueAnimator2.setInterpolator(new LinearInterpolator());
        localValueAnimator2.setDuration(250L);
        this.animator = localValueAnimator2;
        return;
      }
    }
  }
  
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
