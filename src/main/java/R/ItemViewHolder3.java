/*
 * Holds one resolution row's text view so recycled rows skip the lookup.
 */
package R;

import android.widget.TextView;

public final class ItemViewHolder3 {
    public TextView text;
}
