/*
 * Plain holder of two text views and four image views for one row; no logic.
 */
package app.ui;

import android.widget.ImageView;
import android.widget.TextView;

public final class ItemViewHolder2 {
    public TextView titleView;
    public TextView subtitleView;
    public ImageView thumbnailView;
    public ImageView iconView;
    public ImageView flagView;
    public ImageView arrowView;
}
