/*
 * Load callback that receives a SpringPair. When the pair's ready flag is false, it animates the
 * captured view from its current translation back to the captured point through the host's
 * animateTo. When the pair is ready, nothing happens.
 */
package app.capture;

import android.graphics.Point;
import android.view.View;

import app.deviceinfo.CrashReporter;
import app.ui4.LoadCallback;

public final class ReturnAnimationCallback implements LoadCallback {
    public final LiveGiftAnimator host;
    public final View view;
    public final Point point;

    public ReturnAnimationCallback(LiveGiftAnimator host, View view, Point point) {
        this.host = host;
        this.view = view;
        this.point = point;
    }

    public void onFailed(Object... params) {
    }

    public void onSuccesfull(Object... params) {
        View localView = this.view;
        try {
            SpringPair localPair = (SpringPair) params[0];
            if (!localPair.ready) {
                Point localPoint1 = new Point();
                // The start point is the view's current translation rounded to whole pixels, e.g.
                // a translationX of 12.6 becomes 13.
                localPoint1.x = Math.round(localView.getTranslationX());
                localPoint1.y = Math.round(localView.getTranslationY());
                Point localPoint2 = new Point();
                // The target is copied into a new Point, so animateTo gets its own instance rather
                // than the field kept by this callback.
                localPoint2.x = this.point.x;
                localPoint2.y = this.point.y;

                this.host.animateTo(localView, localPoint1, localPoint2, null, null, true, -1.0F, -1.0F, null, null);
                return;
            }
        } catch(Exception exception) {
            CrashReporter.instance.logError(exception, true);
        }

    }
}
