package panel;

import android.widget.RelativeLayout;

/**
 * The views of the broadcast screen's animation (sticker) panel: root is the layout it is shown
 * in, visible whether it is up. The activity reads visible before collapsing its layout for a
 * hidden keyboard.
 */
public final class AnimationViewHolder {
    public RelativeLayout root;
    public boolean visible;
}
