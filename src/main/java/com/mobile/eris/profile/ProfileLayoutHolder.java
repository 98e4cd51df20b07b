/*
 * Plain holder of a profile layout's views: header and cover, avatar and badge, name, age,
 * location and bio text, info and actions layouts, an outer container and a photo observer; it has
 * no behaviour of its own.
 */
package com.mobile.eris.profile;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mobile.eris.custom.ImageViewObserver;

public final class ProfileLayoutHolder {
   public ImageViewObserver photoObserver;
   public TextView bioView;
   public RelativeLayout headerLayout;
   public LinearLayout actionsLayout;
   public LinearLayout infoLayout;
   public ImageView coverView;
   public ImageView avatarView;
   public TextView ageView;
   public TextView nameView;
   public ViewGroup container;
   public TextView locationView;
   public ImageView badgeView;
}
