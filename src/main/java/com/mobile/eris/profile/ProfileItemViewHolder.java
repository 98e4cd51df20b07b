/*
 * Caches a row's child views so ProfileListAdapter looks them up once per inflated row and reuses
 * them through the view's tag.
 */
package com.mobile.eris.profile;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public final class ProfileItemViewHolder {
	public TextView nameText;
	public TextView dateText;
	public TextView amountText;
	public TextView countText;
	public TextView locationText;
	public TextView detailsText;
	public ImageView genderIcon;
	public ImageView avatarView;
	public View background;
}
