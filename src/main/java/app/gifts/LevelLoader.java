package app.gifts;

import android.widget.ImageView;
import android.widget.TextView;

import pl.droidsonroids.gif.GifImageView;

/**
 * Views of one gift row (R.layout.gift_item), cached in the row tag by GiftAdapter in mode 0.
 */
public final class LevelLoader {
    public ImageView iconView;
    public GifImageView gifView;
    public TextView nameView;
    public TextView detailView;
    public TextView dateView;
    public TextView detailButton;
    public TextView messageView;
    public TextView acceptButton;
    public TextView declineButton;
}
