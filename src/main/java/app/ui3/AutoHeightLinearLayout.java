package app.ui3;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * A LinearLayout that wraps its content but grows no taller than fixedHeight. LiveOverlayController
 * sets fixedHeight to the height of the panel rect it computed, and again on each update.
 */
public class AutoHeightLinearLayout extends LinearLayout {
    // 0 leaves the height to the content.
    public int fixedHeight;

    public AutoHeightLinearLayout(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (this.fixedHeight > 0) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(this.fixedHeight, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
