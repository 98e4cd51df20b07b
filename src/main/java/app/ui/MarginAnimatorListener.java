package app.ui;

import android.animation.ValueAnimator;
import android.widget.LinearLayout;

import app.deviceinfo.CrashReporter;

/**
 * Slides the chat input's root back to its place when a recording stops: each frame writes the
 * animated value into the root's right margin. The camera button's params and its old top margin
 * come along so that, on the last frame, the button stands where it stood before the recording.
 */
public final class MarginAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    public final ChatInputPanel panel;
    public final LinearLayout.LayoutParams rootParams;
    public final LinearLayout.LayoutParams buttonParams;
    public final int oldTopMargin;

    public MarginAnimatorListener(ChatInputPanel panel, LinearLayout.LayoutParams rootParams, LinearLayout.LayoutParams buttonParams, int oldTopMargin) {
        this.panel = panel;
        this.rootParams = rootParams;
        this.buttonParams = buttonParams;
        this.oldTopMargin = oldTopMargin;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animator) {
        try {
            rootParams.rightMargin = (int) animator.getAnimatedValue();
            panel.rootLayout.setLayoutParams(rootParams);
            if (animator.getAnimatedFraction() >= 1f) {
                buttonParams.topMargin = oldTopMargin;
                panel.cameraButton.setLayoutParams(buttonParams);
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }
}
