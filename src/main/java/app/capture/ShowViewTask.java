/*
 * Runnable that slides a gift sender container into view and starts the gift animation. The
 * container is placed just off the left edge, or at the right edge of a given rect, and made
 * visible. animateTo then moves it horizontally to an end x at the same y, and showGiftAnimation
 * is called with the same start and end points. When scroll is set, a plus score of duration times
 * index is also shown. Exceptions are logged.
 */
package app.capture;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mobile.eris.model.Member;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.ui2.TaskCallback;
import payment.ui.NoOpCallback;
import pl.droidsonroids.gif.GifImageView;

public final class ShowViewTask implements Runnable {
    public final ImageView icon;
    public final GifImageView gif;
    public final ImageView image;
    public final Rect rect;
    public final int duration;
    public final boolean scroll;
    public final LiveGiftAnimator host;
    public final RelativeLayout container;
    public final RelativeLayout overlay;
    public final Integer index;
    public final Member item;

    public ShowViewTask(LiveGiftAnimator host, Rect rect, RelativeLayout container, RelativeLayout overlay, ImageView image, GifImageView gif, ImageView icon, Member item, int duration, Integer index, boolean scroll) {
        this.host = host;
        this.rect = rect;
        this.container = container;
        this.overlay = overlay;
        this.image = image;
        this.gif = gif;
        this.icon = icon;
        this.item = item;
        this.duration = duration;
        this.index = index;
        this.scroll = scroll;
    }

    public final void run() {
        try {
            AppUtils.recordEvent(101);
            RelativeLayout localContainer = this.container;
            Rect localRect = this.rect;

            if(localRect == null) {
                // With no rect, the container starts fully off-screen to the left, e.g. a measured
                // width of 300 gives x = -300.
                localContainer.setX((float) (-localContainer.getMeasuredWidth()));
            } else {
                localContainer.setX((float) localRect.right);
            }

            localContainer.setVisibility(View.VISIBLE);

            Point startPoint = new Point();
            Point endPoint = new Point();
            startPoint.x = Math.round(localContainer.getX());
            // Start and end share the container's current y, so the slide is purely horizontal.
            int startY = Math.round(localContainer.getY());
            endPoint.y = startY;
            startPoint.y = startY;

            if(localRect == null) {
                endPoint.x = AppUtils.randomOffset(this.host.activity, 10);
            } else {
                int left = localRect.left;
                // Example: left 100, right 500 and a container width of 120 give 100 + round(400 *
                // 0.5) - 120 = 180, so the container's right edge lands on the rect's centre x of
                // 300.
                endPoint.x = left + Math.round((localRect.right - left)*0.5f) - localContainer.getMeasuredWidth();
            }

            TaskCallback callback = new TaskCallback(this, 5, startPoint, endPoint);
            this.host.animateTo(localContainer, startPoint, endPoint, callback, 1000L, false, 0.75f, 100.f, new NoOpCallback(3), null);
            // The same startPoint and endPoint objects go to both animateTo and showGiftAnimation,
            // so both work from the container's slide path.
            LiveGiftAnimator.showGiftAnimation(this.host, this.overlay, localContainer, this.image, this.gif, this.icon, this.item, startPoint, endPoint, this.duration);

            Integer index = this.index;
            if(scroll) {
                // Example: duration 5 and index 3 show 15. index is unboxed here, so a null index
                // with scroll set throws. That exception is logged after the slide and gift
                // animation have already started.
                this.host.showPlusScore(duration*index.intValue());
            }

        } catch (Exception exception) {
            CrashReporter.instance.logError(exception, true);
        }

    }
}
