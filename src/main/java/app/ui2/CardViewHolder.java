/*
 * Plain holder pairing a card's icon, title and subtitle views with the Post they display.
 */
package app.ui2;

import android.widget.ImageView;
import android.widget.TextView;

import com.mobile.eris.model.Post;

public final class CardViewHolder {
    public ImageView iconView;
    public TextView titleView;
    public TextView subtitleView;
    public Post model;
}
