/*
 * Caches the child views of one order row so OrderListAdapter looks them up once per inflated row
 * and reuses them on recycling.
 */
package com.mobile.eris.profile;

import android.widget.ImageView;
import android.widget.TextView;

public final class ProfileItemViewHolder2 {
    public ImageView avatarView;
    public TextView detailView;
    public ImageView genderIcon;
    public ImageView statusIcon;
    public TextView nameView;
    public TextView statusView;
    public TextView subtitleView;
    public TextView timeView;
}
