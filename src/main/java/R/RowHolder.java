/*
 * Holds the child views of one list row and the member bound to it. TopListAdapter fills it in
 * initHolder, stores it as the row's tag and reads it back in getView.
 */
package R;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class RowHolder {
    public TextView titleView;
    public TextView subtitleView;
    // Rank number and time or count text of top-list rows.
    public TextView indexText;
    public TextView timeView;
    public ImageView avatarView;
    public ImageView locationBadge;
    public ImageView verifiedBadge;
    public ImageView menuButton;
    public ImageView thumbnailView;
    public ImageView statusIcon;
    public LinearLayout detailsRow;
    public com.mobile.eris.model.Member item;
}
