/*
 * Plain mutable holder for one item's text and image views and its Post model, with no behaviour
 * of its own.
 */
package app.ui;

import android.widget.ImageView;
import android.widget.TextView;

import com.mobile.eris.model.Post;

public final class DetailHolder {
    public TextView countView;
    public TextView priceView;
    public ImageView badgeView;
    public TextView descView;
    public ImageView thumbView;
    public Post model;
    public TextView nameView;
    public TextView statusView;
    public TextView dateView;
}
