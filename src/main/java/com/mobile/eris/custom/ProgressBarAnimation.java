/*
 * Animates a progress bar between startValue and endValue, setting the progress on every frame
 * and, when a callback is present, posting the current value to the bar's UI thread queue.
 */
package com.mobile.eris.custom;

import app.ui2.DispatchTask;
import app.candy.CandyCellAnimator;
import app.util2.StringMathUtils;

import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ProgressBar;

public final class ProgressBarAnimation extends Animation {

   public float startValue;
   public float endValue;

   public ProgressBar progressBar;
   public CandyCellAnimator callback;

   @Override
   public final void applyTransformation(float interpolatedTime, Transformation transformation) {
      super.applyTransformation(interpolatedTime, transformation);
      float startFloat = startValue;
      // The result is truncated to an int when applied below, so a value of 42.9 shows as 42.
      float newValue = StringMathUtils.mapRangeFloat(endValue, startFloat, interpolatedTime, startFloat);

      ProgressBar progressBar = this.progressBar;
      progressBar.setProgress((int) newValue);
      if (callback != null) {
         // The raw float value, not the truncated progress, is passed along with this animation.
         progressBar.post(new DispatchTask(this, newValue, 5));
      }
   }

}
