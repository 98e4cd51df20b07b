/*
 * Plain holder for three text views and two image views, with no behaviour of its own.
 */
package app.ui;

import android.widget.ImageView;
import android.widget.TextView;

public final class PreviewHolder {
    public TextView titleView;
    public ImageView badgeView;
    public TextView subtitleView;
    public ImageView iconView;
    public TextView labelView;
}
