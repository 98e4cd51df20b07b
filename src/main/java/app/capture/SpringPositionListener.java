/*
 * Spring update listener that runs on each animation frame. It recomputes the point the target
 * should reach from the source, target and overlay views, then retargets both springs of the
 * SpringPair stored in the target's tag. This lets the springs follow a source that moves while
 * they run. Errors are logged with false as the second argument.
 */
package app.capture;

import android.graphics.Point;
import android.view.View;

import androidx.dynamicanimation.animation.DynamicAnimation;

import com.mobile.eris.R;

import app.deviceinfo.CrashReporter;

public final class SpringPositionListener implements DynamicAnimation.OnAnimationUpdateListener {
    public final boolean center;
    public final LiveGiftAnimator host;
    public final View source;
    public final View target;
    public final boolean flip;
    public final View overlay;

    public SpringPositionListener(LiveGiftAnimator host, View source, View target, View overlay, boolean flip, boolean center) {
        this.host = host;
        this.source = source;
        this.target = target;
        this.overlay = overlay;
        this.flip = flip;
        this.center = center;
    }

    public void onAnimationUpdate(DynamicAnimation animation, float value, float velocity) {
        try {
            LiveGiftAnimator host = this.host;
            View source = this.source;
            View target = this.target;

            Point pt = host.computeStartPoint(source, target, this.overlay, this.flip, this.center);
            // The target must carry a SpringPair under R.id.gifview_id with both springs set.
            // Otherwise the exception is caught and logged, and the springs keep their previous
            // final positions.
            SpringPair pair = (SpringPair)target.getTag(R.id.gifview_id);
            pair.xSpring.getSpring().setFinalPosition(pt.x);
            pair.ySpring.getSpring().setFinalPosition(pt.y);

        } catch(Exception exception) {
            CrashReporter.instance.logError(exception, false);
        }

    }
}
