package panel;

import android.view.View;
import android.widget.RelativeLayout;

import com.mobile.eris.activity.BaseActivity;

/**
 * The broadcast screen's animation (sticker) panel (LiveBroadcastScreen.getAnimationPanel). holder
 * keeps the layout it was last shown in, so the activity can show it there again when it comes
 * back from request 12.
 */
public final class AnimationPanel {
    public AnimationViewHolder holder;

    // Shows the panel in root, with content added to it when one is given.
    public final void show(RelativeLayout root, View content, BaseActivity activity) {
        if (holder == null) {
            holder = new AnimationViewHolder();
        }
        holder.root = root;
        if (content != null && content.getParent() == null) {
            root.addView(content);
        }
        root.setVisibility(View.VISIBLE);
        holder.visible = true;
    }
}
