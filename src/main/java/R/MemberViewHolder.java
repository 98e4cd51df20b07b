/*
 * Caches the views of one member row, plus the record it shows, so MembersAdapter can rebind a
 * recycled row without looking its views up again.
 */
package R;

import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

public final class MemberViewHolder {
    public com.mobile.eris.model.DatedRecord member;
    public ImageView avatarView;
    public TextView nameView;
    public TextView subtitleView;
    public TextView timeView;
    public ImageView statusIcon;
    public AppCompatButton acceptButton;
    public AppCompatButton declineButton;
    public AppCompatButton promoteButton;
}
