/*
 * Scale animation that can be held: while started is set, each frame shifts the start time so the
 * elapsed time stays at lastTime. lock must be set first.
 */
package app.ui2;

import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;

public final class TimedScaleAnimation extends ScaleAnimation {
  public long lastTime;
  public boolean started;
  public Object lock;

  public TimedScaleAnimation(float fromX, float toX, float fromY, float toY, int pivotXType, float pivotXValue, int pivotYType, float pivotYValue) {
    super(fromX, toX, fromY, toY, pivotXType, pivotXValue, pivotYType, pivotYValue);
  }

  @Override
  public final boolean getTransformation(long currentTime, Transformation t, float scale) {
    synchronized (lock) {
      if (started) {
        if (lastTime == 0) {
          // A negative start time means no frame has run yet, so this frame becomes the start.
          if (getStartTime() < 0) {
            setStartTime(currentTime);
          }
          // Start at 1000 and a hold seen at 1400 give lastTime 400; at 2000 the start becomes
          // 1600.
          lastTime = currentTime - getStartTime();
        }
      }
      if (started) {
        // keep the animation frozen at the elapsed time while started is set
        setStartTime(currentTime - lastTime);
      }
    }
    return super.getTransformation(currentTime, t, scale);
  }
}
