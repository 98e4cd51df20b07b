package app.ui;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The views of one call or gift list row, kept in the row's tag: name, time, avatar, message,
 * badge, and the count with its container.
 */
public final class ItemViewHolder3 {
    public TextView nameView;
    public TextView timeView;
    public ImageView avatarView;
    public TextView messageView;
    public ImageView badgeIcon;
    public TextView countView;
    public LinearLayout container;
}
