/*
 * Counts a price down in a TextView while a ValueAnimator runs. On each frame it subtracts the
 * animated value, less a fixed offset, from the total and writes the prefix, a space and the
 * formatted result.
 */
package app.deviceinfo;

import android.animation.ValueAnimator;
import android.widget.TextView;


import java.text.NumberFormat;

public final class AnimatedPriceUpdater implements ValueAnimator.AnimatorUpdateListener {

    public final float offset;
    public final TextView textView;
    public final String prefix;
    public final NumberFormat numberFormat;
    public final float total;

    public AnimatedPriceUpdater(float offset, TextView textView, String prefix, NumberFormat numberFormat, float total) {
        this.offset = offset;
        this.textView = textView;
        this.prefix = prefix;
        this.numberFormat = numberFormat;
        this.total = total;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        try {
            // Example: offset 0, total 10 and animated value 3 give progress 3, so the view shows
            // the prefix and 7. A non-Float animated value throws and is logged.
            float progress = (Float) valueAnimator.getAnimatedValue() - this.offset;
            this.textView.setText(this.prefix + " " + this.numberFormat.format(this.total - progress));
        } catch (Exception e) {
            CrashReporter.instance.log(e, true);
        }
    }
}
