/*
 * Places a reward container just past the right edge of the screen, makes it visible with a
 * "catrunning.zip" Lottie animation inside, and slides it with LiveGiftAnimator.springTranslateX.
 * A CounterUpdateListener watches the slide to set the value text and start an effect. A
 * WordEndListener removes the container when the spring ends, but only if the container's tag
 * reads "end". The fields hold the data that both listeners read back through this task.
 */
package app.capture;

import android.graphics.Point;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.ui4.LottieLoader;
import app.ui4.ViewConfig;

public final class RewardFlyTask implements Runnable {
    public final LiveGiftAnimator host;
    public final RelativeLayout layout;
    public final Point origin;
    public final int offsetX;
    public final Point targetPoint;
    public final View anchorView;
    public final TextView valueView;
    public final int totalValue;
    public final int oldValue;
    public final RelativeLayout parentLayout;

    public RewardFlyTask(
            LiveGiftAnimator host,
            RelativeLayout layout,
            Point origin,
            int offsetX,
            Point targetPoint,
            View anchorView,
            TextView valueView,
            int totalValue,
            int oldValue,
            RelativeLayout parentLayout
    ) {
        this.host = host;
        this.layout = layout;
        this.origin = origin;
        this.offsetX = offsetX;
        this.targetPoint = targetPoint;
        this.anchorView = anchorView;
        this.valueView = valueView;
        this.totalValue = totalValue;
        this.oldValue = oldValue;
        this.parentLayout = parentLayout;
    }

    @Override
    public void run() {
        LiveGiftAnimator host = this.host;
        RelativeLayout layout = this.layout;
        Point origin = this.origin;

        try {
            AppUtils.logStep(134);

            // origin holds the screen size here: a 1080 px wide screen and a 300 px offset start
            // the container at x 1380, fully off screen.
            layout.setX(origin.x + offsetX);
            // Places the container 30 dp above the target point's y.
            layout.setY(targetPoint.y - AppUtils.dpToPx(host.activity, 30));
            layout.setVisibility(View.VISIBLE);

            ViewConfig fxConfig = ViewConfig.create();
            fxConfig.activity = host.activity;
            fxConfig.container = layout;
            fxConfig.tag = "catrunning.zip";
            fxConfig.scale = 2.0f;
            fxConfig.rightMargin = 100;

            LottieAnimationView lottiePtr = LottieLoader.instance.createAnimation(fxConfig);

            // This label inside the anchor is the reference whose screen x triggers the counter
            // update.
            View labelView = anchorView.findViewById(2131363092);

            // WordEndListener removes the layout only when this tag reads "end", so while it holds
            // "wordgame" a spring end leaves the layout in place.
            layout.setTag(2131558630, "wordgame");

            CounterUpdateListener counterListener =
                    new CounterUpdateListener(this, labelView, lottiePtr);

            WordEndListener endListener =
                    new WordEndListener(this, lottiePtr);

            // Passes origin.x and the offset doubled and negated, and attaches both listeners to
            // the resulting spring.
            LiveGiftAnimator.springTranslateX(
                    layout,
                    origin.x, offsetX * -2,
                    0.5f,
                    counterListener,
                    endListener
            );

        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }
}
