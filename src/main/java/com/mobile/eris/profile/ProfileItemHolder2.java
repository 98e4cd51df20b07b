/*
 * Caches one profile list row's views and the ArticleRecord last bound to it, so
 * ProfileListAdapter2 can reuse rows and ProfileActionListener can read the row's current record.
 */
package com.mobile.eris.profile;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mobile.eris.model.ArticleRecord;

public final class ProfileItemHolder2 {
    public TextView actionButton;
    public LinearLayout actionLayout;
    public TextView descriptionView;
    public TextView distanceView;
    public ImageView genderIcon;
    public ImageView menuButton;
    public TextView nameView;
    public ArticleRecord person;
    public ImageView photoView;
}
