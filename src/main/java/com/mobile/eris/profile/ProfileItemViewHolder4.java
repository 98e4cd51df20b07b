/*
 * Plain holder of one list row's title, subtitle and time text views, its thumbnail and icon
 * images, and the Booking shown in it.
 */
package com.mobile.eris.profile;

import android.widget.ImageView;
import android.widget.TextView;

import com.mobile.eris.model.Booking;

public final class ProfileItemViewHolder4 {
   public TextView subtitleView;
   public ImageView thumbnailView;
   public Booking details;
   public TextView titleView;
   public ImageView iconView;
   public TextView timeView;
}
