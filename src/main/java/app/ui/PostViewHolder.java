package app.ui;

import android.widget.ImageView;
import android.widget.TextView;

import com.mobile.eris.model.Post;

/**
 * Views of one post row of ContactListAdapter, kept as the row's tag. model is the bound post.
 */
public final class PostViewHolder {
    public TextView nameView;
    public TextView priceView;
    public TextView countView;
    public ImageView thumbView;
    public TextView dateView;
    public TextView descView;
    public ImageView badgeView;
    public TextView statusView;
    public Post model;
}
