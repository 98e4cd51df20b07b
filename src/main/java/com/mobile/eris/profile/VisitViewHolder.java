/*
 * Holds one visit row's child views and the ProfileVisit last bound to it, and is stored as the
 * row's tag.
 */
package com.mobile.eris.profile;

import android.widget.ImageView;
import android.widget.TextView;

import com.mobile.eris.model.ProfileVisit;

public final class VisitViewHolder {
    public ProfileVisit visit;

    public TextView nameView;

    public TextView timeView;

    public ImageView genderIcon;

    public TextView distanceView;

    public ImageView avatar;

}
