/*
 * Moves the recording overlay's image view by writing each animated value into the right margin of
 * the given layout params and reapplying them to the view.
 */
package R;

import android.animation.ValueAnimator;
import android.widget.FrameLayout;

public final class MarginAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    public final RecordingOverlay owner;
    public final FrameLayout.LayoutParams params;

    public MarginAnimatorListener(RecordingOverlay owner, FrameLayout.LayoutParams params) {
        this.owner = owner;
        this.params = params;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator wrapper) {
        try {
            // The cast needs Integer animated values; any other type throws, and the exception is
            // only printed.
            params.rightMargin = (int)wrapper.getAnimatedValue();
            owner.imageView.setLayoutParams(params);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
