/*
 * Holds references to one row's layouts, image views and text views in public fields, all null
 * until a caller assigns them.
 */
package R;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class RowViews {

    public LinearLayout menuLayout;
    public ImageView iconMiddle;
    public LinearLayout badgeLayout;
    public TextView titleText;
    public ImageView actionIcon;
    public TextView subtitleText;
    public ImageView statusIcon;
    public ImageView iconRight;
    public ImageView iconLeft;
    public TextView countText;

    /**
     * Constructs a new RowViews
     */
    public RowViews() {
    }

}
