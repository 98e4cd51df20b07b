/*
 * Plain holder for one list row's icon and two text views, with no behavior.
 */
package R;

import android.widget.ImageView;
import android.widget.TextView;

public final class ItemViewHolder2 {

    public ItemViewHolder2() {
    }

    public ImageView icon;
    public TextView nameView;
    public TextView detailView;
}
