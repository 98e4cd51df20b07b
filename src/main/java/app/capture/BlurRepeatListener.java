/*
 * Advances a number badge each time one of its view animations ends. On each end it shows a pulse
 * over the target image and adds one to an Integer kept in the target's tag. It then asks
 * LiveGiftAnimator.tryFinishCounter whether the sequence is over; if not, it draws the next number
 * into the target and posts a ViewTask to run 100 ms later. The count lives in the target view's
 * tag, so every listener built for that view reads and writes the same value.
 */
package app.capture;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mobile.eris.model.Member;

import app.callback.ImageLoader;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.ViewHelper;
import pl.droidsonroids.gif.GifImageView;

public final class BlurRepeatListener implements Animation.AnimationListener {
    public final LiveGiftAnimator host;
    public final RelativeLayout container;
    public final ImageView target;
    public final RelativeLayout overlay;
    public final GifImageView gifView;
    public final ImageView icon;
    public final Member item;
    public final Point startPoint;
    public final Point endPoint;
    public final int maxCount;
    public final Animation nextAnim;

    public BlurRepeatListener(
            LiveGiftAnimator host,
            RelativeLayout container,
            ImageView target,
            RelativeLayout overlay,
            GifImageView gifView,
            ImageView icon,
            Member item,
            Point startPoint,
            Point endPoint,
            int maxCount,
            Animation nextAnim
    ) {
        this.host = host;
        this.container = container;
        this.target = target;
        this.overlay = overlay;
        this.gifView = gifView;
        this.icon = icon;
        this.item = item;
        this.startPoint = startPoint;
        this.endPoint = endPoint;
        this.maxCount = maxCount;
        this.nextAnim = nextAnim;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        LiveGiftAnimator host = this.host;
        ImageView target = this.target;

        try {
            // The pulse has its own try, so a position or layout failure is logged without
            // stopping the counter update below.
            try {
                Point targetPoint = AppUtils.getViewPosition(target);
                // Pulse x is the target's horizontal center; y is half the target's measured
                // height above the y that getViewPosition reports.
                ViewHelper.showPulseAnimation(targetPoint.x + target.getMeasuredWidth() / 2, targetPoint.y - target.getMeasuredHeight() / 2, container);
            } catch (Exception e) {
                CrashReporter.instance.logError(e, true);
            }

            // The tag under this key must already hold an Integer; if it is missing or of another
            // type, the exception falls to the outer catch and the counter stops.
            int nextCount = ((Integer) target.getTag(2131362466) + 1);
            target.setTag(2131362466, nextCount);

            // Continues only when tryFinishCounter reports false and the new count is within
            // maxCount: with maxCount 5, a stored 4 becomes 5 and continues, while a stored 5
            // becomes 6 and stops.
            if (!LiveGiftAnimator.tryFinishCounter(host, overlay, target, gifView, icon, item, startPoint, endPoint, maxCount) && nextCount <= maxCount) {
                ImageLoader imageLoader = ImageLoader.getInstance();
                int numberImageSize = AppUtils.dpToPx(overlay.getContext(), 25);

                Bitmap nextBitmap = imageLoader.buildNumberBitmap(1, nextCount, numberImageSize, host.activity, "M");
                target.setImageBitmap(nextBitmap);

                // The next step runs 100 ms later on the host's delay handler, not inside this
                // callback.
                host.getDelayHandler().postDelayed(new ViewTask(this, 10), 100L);
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
