/*
 * Card-style frame that applies the given layout params and a rounded background, then centers a
 * child view inside with equal margins on every side.
 */
package app.overlay;

import com.mobile.eris.R;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

public final class OverlayFrame extends FrameLayout {

    public OverlayFrame(Activity activity, FrameLayout.LayoutParams params, ImageView logoView) {
        super(activity);

        this.setLayoutParams(params);
        this.setBackgroundResource(activity.getResources().getDrawable(R.drawable.bg_card_rounded));
        addCenteredView(logoView);

        this.setClickable(true);
    }

    private void setBackgroundResource(Drawable d) {
        this.setBackground(d);
    }

    /**
     * The child wraps its content, is centered, and gets the tile_padding dimension as margin on
     * all four sides; making it non-clickable leaves clicks to the clickable frame.
     */
    public final void addCenteredView(View logoView) {
        FrameLayout.LayoutParams innerParams = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
            Gravity.CENTER);
        int padding = this.getResources().getDimensionPixelSize(R.dimen.tile_padding);
        innerParams.setMargins(padding, padding, padding, padding);

        logoView.setClickable(false);
        this.addView(logoView, innerParams);
    }

    /**
     * Adds rather than replaces, so each call stacks another centered child.
     */
    public void setContentView(View logoView) {
        addCenteredView(logoView);
    }
}
