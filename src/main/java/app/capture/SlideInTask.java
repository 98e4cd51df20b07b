/*
 * Slides a measured, hidden LinearLayout in from the left edge until it is centered on centerX at
 * height baseY. At the same time it asks the host to show the word text at the layout's right-edge
 * point. It must run after the layout has been measured, because every point comes from its
 * measured size. The slide takes 1000 ms through host.moveTo, and a ResultListener receives the
 * start point, the screen size and the center point.
 */
package app.capture;

import android.graphics.Point;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.callback.ImageCallback;
import app.callback.CallbackRouter;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import R.ResultListener;

public final class SlideInTask implements Runnable {
    public final LiveGiftAnimator host;
    public final LinearLayout container;
    public final int baseY;
    public final int centerX;
    public final String label;
    public final int[] frames;
    public final int count;
    public final TextView labelView;
    public final ImageCallback doneCallback;

    public SlideInTask(
            LiveGiftAnimator host,
            LinearLayout container,
            int baseY,
            int centerX,
            String label,
            int[] frames,
            int count,
            TextView labelView,
            ImageCallback doneCallback
    ) {
        this.host = host;
        this.container = container;
        this.baseY = baseY;
        this.centerX = centerX;
        this.label = label;
        this.frames = frames;
        this.count = count;
        this.labelView = labelView;
        this.doneCallback = doneCallback;
    }

    @Override
    public void run() {
        LinearLayout view = container;
        int y = baseY;
        int x = centerX;

        try {
            AppUtils.logStep(131);

            Point screenSize = AppUtils.getScreenSize(host.activity);

            Point startPoint = new Point();
            // Starts fully off screen to the left; y centers the view on baseY.
            startPoint.x = -view.getMeasuredWidth();
            startPoint.y = y - (view.getMeasuredHeight() / 2);

            view.setX(startPoint.x);
            view.setY(startPoint.y);
            view.setVisibility(View.VISIBLE);

            Point centerPoint = new Point();
            // For example, width 200, height 80, centerX 540 and baseY 500 give start (-200, 460),
            // center (440, 460) and end (640, 460).
            centerPoint.x = x - (view.getMeasuredWidth() / 2);
            centerPoint.y = startPoint.y;

            Point endPoint = new Point();
            endPoint.x = x + (view.getMeasuredWidth() / 2);
            endPoint.y = y - (view.getMeasuredHeight() / 2);

            CallbackRouter showWordCallback = new CallbackRouter(this, 22);

            // The word text is requested before the slide starts. It uses the end point, which is
            // the layout's right edge once centered.
            host.showWordText(endPoint, label, frames, count, showWordCallback);

            host.moveTo(
                    view,
                    startPoint,
                    centerPoint,
                    new ResultListener(this, startPoint, screenSize, centerPoint, 2),
                    1000L,
                    false
            );

        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }
}
