/*
 * Caches the icon, label and badge views of one WordListAdapter row in that row's tag.
 */
package app.ui3;

import android.widget.ImageView;
import android.widget.TextView;

public final class RowViewHolder {
    public ImageView icon;
    public TextView label;
    public ImageView badge;
}
