/*
 * Holds the child views of one relation row, so that RelationAdapter finds them once and reuses
 * them when the row is recycled.
 */
package com.mobile.eris.profile;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public final class RelationViewHolder {
    public ImageView genderIcon;
    public TextView nameView;
    public TextView statusView;
    public TextView timeView;
    public ImageView avatarView;
    public TextView actionText;
    public View actionButton;
}
