/*
 * Plays one burst each time it is clicked. startScaleAnimation first cancels the running set and
 * resets the circle, icon and dots to their starting values. It then starts up to three groups of
 * animators together in one new AnimatorSet, each group after its own delay, and skips any of the
 * three views that is null. The listener given to setEventListener is added to each new set, so it
 * hears each burst.
 */
package app.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.mobile.eris.custom.sparkbutton.helpers.CircleView;
import com.mobile.eris.custom.sparkbutton.helpers.DotsView;

/**
 * An icon that bursts when it is chosen: a colored circle grows behind it and hollows out, dots
 * fly out, and the icon shrinks and springs back. The layout it is inflated with gives it its
 * circleView, dotsView and iconView; primaryIcon and secondaryIcon are drawable ids, -1 for none.
 * A press shrinks target (TouchDispatcher kind 14) with pressInterpolator; a click bursts it.
 */
public class ScaleButton extends FrameLayout implements View.OnClickListener {

    public static final Interpolator pressInterpolator = new DecelerateInterpolator();
    public static final Interpolator burstInterpolator = new AccelerateDecelerateInterpolator();
    /**
     * A tension of 4 makes the icon overshoot its end scale before it settles.
     */
    public static final Interpolator bounceInterpolator = new OvershootInterpolator(4f);

    public int primaryIcon = -1;
    public int secondaryIcon = -1;
    /**
     * The icon's end scale in a burst; zero or below falls back to 1.
     */
    public float scale = 1f;
    /**
     * True regrows the icon with bounceInterpolator, false with pressInterpolator.
     */
    public boolean withBounce = true;
    public int size;
    public int circleSize;
    public int dotsSize;
    public int colorStart;
    public int colorEnd;
    public CircleView circleView;
    public DotsView dotsView;
    public ImageView iconView;
    // What a press shrinks: the button itself.
    public final View target = this;
    public Animator.AnimatorListener eventListener;
    /**
     * The running burst, kept so that the next click can cancel it.
     */
    public AnimatorSet animatorSet;

    public ScaleButton(Context context) {
        super(context);
    }

    public final void setEventListener(Animator.AnimatorListener listener) {
        this.eventListener = listener;
    }

    @Override
    public void onClick(View view) {
        startScaleAnimation();
    }

    public final void startScaleAnimation() {
        // Cancelling before the resets stops the old animators from overwriting the start values
        // set below.
        if (animatorSet != null) {
            animatorSet.cancel();
        }
        if (iconView != null) {
            iconView.animate().cancel();
            // Scale 0 hides the icon for the 250 ms before its growth starts at 0.2.
            iconView.setScaleX(0f);
            iconView.setScaleY(0f);
        }
        if (circleView != null) {
            circleView.setInnerCircleRadiusProgress(0f);
            circleView.setOuterCircleRadiusProgress(0f);
        }
        if (dotsView != null) {
            dotsView.setCurrentProgress(0f);
        }
        animatorSet = new AnimatorSet();
        // Holds the first animator played; each later one joins it with with(), so all start
        // together and differ only by their own start delays.
        AnimatorSet.Builder builder = null;
        if (circleView != null) {
            ObjectAnimator outer = ObjectAnimator.ofFloat(circleView, "outerCircleRadiusProgress", 0.1f, 1f);
            outer.setDuration(250);
            outer.setInterpolator(burstInterpolator);
            // The outer ring grows over 0–250 ms, and the inner one over 200–400 ms, which hollows
            // the circle as it reaches full size.
            ObjectAnimator inner = ObjectAnimator.ofFloat(circleView, "innerCircleRadiusProgress", 0.1f, 1f);
            inner.setDuration(200);
            inner.setStartDelay(200);
            inner.setInterpolator(burstInterpolator);
            builder = animatorSet.play(outer);
            builder.with(inner);
        }
        if (iconView != null) {
            // For example, scale 1.3 grows the icon from 0.2 to 1.3, and scale 0 grows it from 0.2
            // to 1.
            float end = scale > 0 ? scale : 1f;
            ObjectAnimator iconX = ObjectAnimator.ofFloat(iconView, View.SCALE_X, 0.2f, end);
            ObjectAnimator iconY = ObjectAnimator.ofFloat(iconView, View.SCALE_Y, 0.2f, end);
            iconX.setDuration(350);
            iconY.setDuration(350);
            iconX.setStartDelay(250);
            iconY.setStartDelay(250);
            Interpolator interpolator = withBounce ? bounceInterpolator : pressInterpolator;
            iconX.setInterpolator(interpolator);
            iconY.setInterpolator(interpolator);
            // Without a circle view, the icon's X animator becomes the one the others join.
            if (builder == null) {
                builder = animatorSet.play(iconX);
            } else {
                builder.with(iconX);
            }
            builder.with(iconY);
        }
        if (dotsView != null) {
            // The dots run from 50 to 950 ms, well after the icon finishes at 600 ms.
            ObjectAnimator dots = ObjectAnimator.ofFloat(dotsView, "currentProgress", 0f, 1f);
            dots.setDuration(900);
            dots.setStartDelay(50);
            dots.setInterpolator(pressInterpolator);
            if (builder == null) {
                builder = animatorSet.play(dots);
            } else {
                builder.with(dots);
            }
        }
        if (eventListener != null) {
            animatorSet.addListener(eventListener);
        }
        animatorSet.start();
    }
}
