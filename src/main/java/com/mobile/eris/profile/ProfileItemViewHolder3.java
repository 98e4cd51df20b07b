/*
 * Caches the child views of one profile row; ProfileListAdapter4 fills it when a row is inflated
 * and reuses it through the row's tag.
 */
package com.mobile.eris.profile;

import android.widget.ImageView;
import android.widget.TextView;

public final class ProfileItemViewHolder3
{

    public ImageView genderIcon;
    public TextView lastSeenView;
    public TextView locationView;
    public TextView nameView;
    public ImageView photoView;

    public ProfileItemViewHolder3()
    {
    }
}
