package app.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Child views of one chat message row, looked up once by MessageAdapter.createHolder and kept as
 * the row's tag. messageText carries the row's Post as its tag.
 */
public final class ViewHolder {
    public TextView messageText;
    public TextView nameText;
    public ViewGroup bannerContainer;
    public ViewGroup reactionsContainer;
    public View bubble;
    public View avatarContainer;
    public TextView timeText;
    public TextView dateHeader;
    public ViewGroup attachmentContainer;
    public ViewGroup quoteContainer;
    public View forwardedView;
}
