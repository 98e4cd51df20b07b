/*
 * Watches the reward container's horizontal spring. The first time the spring's value falls below
 * the label's screen x, it stops the spring and writes the task's totalValue minus oldValue as
 * "+n" into the value view. It also sets the Lottie view's speed to 1.0 and schedules an
 * ActionRunnable after 1500 ms. It then starts a "diamond.zip" Lottie effect, sized from the
 * anchor view and placed from the container. The value view's tag works as a once-only flag across
 * update frames.
 */
package app.capture;

import android.graphics.Point;
import android.view.View;

import androidx.dynamicanimation.animation.DynamicAnimation;

import com.airbnb.lottie.LottieAnimationView;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.ui4.LottieLoader;
import app.ui4.ViewConfig;

public final class CounterUpdateListener implements DynamicAnimation.OnAnimationUpdateListener {
    public final RewardFlyTask task;
    public final View anchor;
    public final LottieAnimationView lottiePtr;

    public CounterUpdateListener(
            RewardFlyTask task,
            View anchor,
            LottieAnimationView lottiePtr
    ) {
        this.task = task;
        this.anchor = anchor;
        this.lottiePtr = lottiePtr;
    }

    @Override
    public void onAnimationUpdate(DynamicAnimation animation, float value, float velocity) {
        RewardFlyTask ctx = task;
        LiveGiftAnimator host = ctx.host;
        Point textPoint;

        try {
            textPoint = AppUtils.getScreenLocation(anchor);
            // Keeps waiting while the value is at or to the right of the label's x.
            if (!(value < textPoint.x)) {
                return;
            }

            // A non-null tag means the value was already shown, so later frames do not repeat the
            // text or the effect.
            if (ctx.valueView.getTag() != null) {
                return;
            }

            animation.cancel();

            // For example, totalValue 120 and oldValue 20 show "+100".
            int victoryCount = ctx.totalValue - ctx.oldValue;
            ctx.valueView.setText("+" + String.valueOf(victoryCount));
            ctx.valueView.setTag("value-set");

            lottiePtr.setSpeed(1.0f);

            host.getDelayHandler().postDelayed(new ActionRunnable(this, animation, 3), 1500L);
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
            return;
        }

        int moneyTop;
        try {
            // Separate try: if reading the container's position fails, the effect is skipped, but
            // the counter text is already set.
            moneyTop = AppUtils.getScreenLocation(ctx.layout).y;
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
            return;
        }

        try {
            // The effect is twice the anchor view's width. Its height is the container's screen y,
            // and its left edge sits half the anchor's width left of the label's x.
            int moneyWidth = ctx.anchorView.getMeasuredWidth() * 2;

            ViewConfig fxConfig = ViewConfig.create();
            fxConfig.activity = host.activity;
            fxConfig.container = ctx.parentLayout;
            fxConfig.tag = "diamond.zip";
            fxConfig.topMargin = ctx.layout.getMeasuredHeight() / 4;
            fxConfig.leftMargin = textPoint.x - (ctx.anchorView.getMeasuredWidth() / 2);
            fxConfig.duration = 3000L;
            fxConfig.scale = 1.5f;
            fxConfig.ready = false;
            fxConfig.width = moneyWidth;
            fxConfig.height = moneyTop;

            LottieLoader.instance.createAnimation(fxConfig);
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }
}
