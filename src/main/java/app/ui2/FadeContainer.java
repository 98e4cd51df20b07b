/*
 * Draws one progress segment. fadeIn hides the placeholder and grows the spinner horizontally from
 * zero to full width over duration milliseconds. resetAnimation holds that growth where it is
 * through the lock, started flag and lastTime it shares with TimedScaleAnimation's frame step.
 */
package app.ui2;

import app.gifts.AnimationDispatcher;
import app.ui.MediaCallbacks;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import app.deviceinfo.CrashReporter;

public final class FadeContainer extends FrameLayout {
  public View spinner;
  public View placeholder;
  /**
   * Null until the first fadeIn; each fadeIn replaces it.
   */
  public TimedScaleAnimation animation;
  public long duration;
  public MediaCallbacks animationListener;
  public boolean animating;
  // The story playback told when the fill starts and ends; a finish asked for before the fill
  // started waits in finishPending.
  public app.ui.StoryPlayback playback;
  public boolean finishPending;

  public FadeContainer(final Context context, final AttributeSet attrs, final int defStyle) {
    super(context, attrs, defStyle);
  }

  public final void resetAnimation() {
    final TimedScaleAnimation animation = this.animation;
    if (animation != null) {
      synchronized (animation.lock) {
        // Only the first call while running records a hold; a repeat keeps the point already
        // taken.
        if (!animation.started) {
          animation.started = true;
          // Zero makes the next frame measure the elapsed time to hold at.
          animation.lastTime = 0;
        }
      }
    }
  }

  /** Shows the segment as filled: the spinner across the whole bar, its animation dropped. */
  public final void finish() {
    finishPending = false;
    spinner.clearAnimation();
    placeholder.setVisibility(View.GONE);
    spinner.setVisibility(View.VISIBLE);
  }

  public final void fadeIn() {
    try {
      placeholder.setVisibility(View.GONE);
      // X scales from 0 to 1 while Y stays 1, pivoted at absolute x 0, so the growth starts from
      // the left edge.
      TimedScaleAnimation scale = new TimedScaleAnimation(0.f, 1.f, 1.f, 1.f, Animation.ABSOLUTE, 0.f, Animation.RELATIVE_TO_SELF, 0.f);
      scale.lastTime = 0;
      scale.started = false;
      // Set before the animation starts, because every frame synchronizes on it and a null lock
      // would throw.
      scale.lock = new Object();
      animation = scale;
      scale.setDuration(duration);
      animation.setInterpolator(new LinearInterpolator());
      animating = false;
      animation.setAnimationListener(new AnimationDispatcher(this, 1));
      // Keeps the full width after the animation ends.
      animation.setFillAfter(true);
      spinner.startAnimation(animation);
    } catch (Exception e) {
      CrashReporter.instance.logError(e, true);
    }
  }
}
