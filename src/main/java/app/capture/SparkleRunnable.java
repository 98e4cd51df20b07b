/*
 * The owner is a TaskCallback whose owner is a LiveGiftAnimator, whose payload is the tap point
 * and whose target is a two-view array. The sparkle and the hand slides run inside a try, but the
 * text is built after it, so the text still appears if they fail. The text is added invisible, and
 * a posted ActionRunnable of kind 0 later reveals and animates it.
 */
package app.capture;

import android.graphics.Point;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.ui2.TaskCallback;
import app.deviceinfo.AppUtils;
import app.deviceinfo.ViewHelper;
import app.deviceinfo.CrashReporter;
import app.ui4.LottieLoader;
import app.ui4.ViewConfig;

// Plays the sparkle animation, slides the two hand views in from the screen edges and
// then shows the animated congratulation text in the container.
public final class SparkleRunnable implements Runnable {
    public final TaskCallback params;
    public final RelativeLayout container;

    public SparkleRunnable(TaskCallback taskCallback, RelativeLayout relativeLayout) {
        this.params = taskCallback;
        this.container = relativeLayout;
    }

    @Override
    public final void run() {
        RelativeLayout relativeLayout = this.container;
        final TaskCallback params = this.params;
        final LiveGiftAnimator animator = (LiveGiftAnimator) params.owner;
        final Point position = (Point) params.payload;
        try {
            // The sparkle sits at 10% of the point's y and at its x: a point of (300, 1200) gives
            // a top margin of 120 and a left margin of 300.
            final int top = (int) Math.round(position.y * 0.1);
            final int left = Math.round(position.x);
            final ViewConfig viewConfig = ViewConfig.create();
            viewConfig.activity = animator.activity;
            viewConfig.container = relativeLayout;
            viewConfig.tag = "sparkle2.zip";
            viewConfig.topMargin = top;
            viewConfig.rightMargin = 0;
            viewConfig.leftMargin = left;
            viewConfig.right = left;
            viewConfig.scale = 1.0F;
            LottieLoader.instance.createAnimation(viewConfig);
            final Point screenSize = AppUtils.getScreenSize(animator.activity);
            // Both hands sit at 20% of the screen height, so a 1920px screen gives y 384.
            final int handY = Math.round(screenSize.y * 0.2F);
            final View[] array = (View[]) params.target;
            final float y = handY;
            array[0].setY(y);
            array[1].setY(y);
            array[0].setRotation(-15.0F);
            final View leftHand = array[0];
            // The left hand springs from just off the left edge to the centre minus 80% of its
            // width. On a 1080px screen with a 200px hand that is -200 to 340.
            LiveGiftAnimator.springTranslateX(leftHand, -leftHand.getMeasuredWidth(), screenSize.x / 2 - Math.round(array[0].getMeasuredWidth() * 0.8F), 100.0F, null, new DelayedSlideListener(this, screenSize));
            array[1].setRotation(15.0F);
            final View rightHand = array[1];
            // The right hand springs from just past the right edge to the centre minus 20% of its
            // width: 1280 to 500 for the same sizes, so the two hands overlap.
            LiveGiftAnimator.springTranslateX(rightHand, screenSize.x + rightHand.getMeasuredWidth(), screenSize.x / 2 - Math.round(array[1].getMeasuredWidth() * 0.2F), 100.0F, null, new DelayedSecondSlideListener(this, screenSize));
            array[0].setVisibility(View.VISIBLE);
            array[1].setVisibility(View.VISIBLE);
        }
        catch (Exception ex) {
            CrashReporter.instance.logError(ex, true);
        }
        // This runs outside the try, so an exception from here on propagates out of run().
        final TextView textView = new TextView(animator.activity);
        final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        textView.setText(AppUtils.getString(2131952820) + "!");
        textView.setTextColor(animator.activity.getResources().getColor(2131100401));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30.0f);
        textView.setTypeface(textView.getTypeface(), 1);
        textView.setShadowLayer(1.5f, -1.0f, 1.0f, animator.activity.getResources().getColor(2131099776));
        layoutParams.addRule(13);
        textView.setLayoutParams(layoutParams);
        ViewHelper.addViewQuietly(relativeLayout, textView);
        // INVISIBLE keeps the view in layout so it is measured before kind 0 makes it visible and
        // starts its animation.
        textView.setVisibility(View.INVISIBLE);
        // Fades the text in once it has been added.
        textView.post(new ActionRunnable(this, textView, 0));
    }
}
