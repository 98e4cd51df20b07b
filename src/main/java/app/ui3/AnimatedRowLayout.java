package app.ui3;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import app.deviceinfo.CrashReporter;

/**
 * Row that keeps its FrameLayout parent no taller than fixedHeight and lets the parent wrap again
 * once the row fits.
 */
public final class AnimatedRowLayout extends LinearLayout {

    public int fixedHeight;

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        try {
            // Only reacts when the layout changed, so rewriting the parent's height does not
            // repeat on every pass.
            if (changed) {
                // The parent must be a FrameLayout. Any other parent makes the cast throw, and the
                // error is logged.
                FrameLayout ll = (FrameLayout) this.getParent();
                int w = this.getWidth();
                int h = this.getHeight();

                // Cap the parent at fixedHeight, otherwise let it wrap the content
                if (h > fixedHeight) {
                    ll.getLayoutParams().height = fixedHeight;
                    ll.requestLayout();
                    return;
                }

                // A zero size or a height exactly equal to fixedHeight leaves the parent
                // unchanged. The inner check skips a new layout when the parent already wraps.
                if (w > 0 && h > 0 && h < fixedHeight) {
                    if (ll.getLayoutParams().height != ViewGroup.LayoutParams.WRAP_CONTENT) {
                        ll.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        ll.requestLayout();
                    }
                }
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    public AnimatedRowLayout(Context context) {
        super(context);
    }
}
