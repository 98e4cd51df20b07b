/*
 * Caches the name, avatar and badge views of a mode 0 ListAdapter row.
 */
package app.ui;

import android.widget.ImageView;
import android.widget.TextView;

public final class RowHolder {
    public TextView nameText;
    public ImageView avatarImage;
    public ImageView badgeImage;
}
