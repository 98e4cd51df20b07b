/*
 * Caches the ten child views of one media tile so that ProfileGridAdapter can bind a recycled view
 * without repeating the lookups.
 */
package com.mobile.eris.profile;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public final class ProfileItemHolder {
    public ImageView photo;
    public TextView nameView;
    public View overlay;
    public ImageView badge;
    public ImageView favoriteIcon;
    public ViewGroup detailsContainer;
    public ViewGroup statsContainer;
    public ImageView onlineIcon;
    public TextView distanceView;
    public TextView ageView;
}
