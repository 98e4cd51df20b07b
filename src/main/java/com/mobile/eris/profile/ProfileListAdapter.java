/*
 * Renders Envelope items as ranked profile rows. getView inflates a row only when no recycled view
 * is given, and caches its children in a ProfileItemViewHolder stored as the view's tag. It then
 * fills the date, subject, priority, rank, gender icon, details, location and a circular avatar
 * from the item and its order. Any exception while binding is logged, and the view is returned as
 * far as it was filled.
 */
package com.mobile.eris.profile;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobile.eris.R;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.model.Envelope;

import app.storage.ImageLoader;
import app.ui4.AdAwareAdapter;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.DateUtils;
import app.deviceinfo.ViewHelper;

import java.sql.Timestamp;

public final class ProfileListAdapter extends AdAwareAdapter {
	public ProfileListAdapter(Object[] items) {
		super(items);
	}

	@Override
	public final void addItems(Object[] items, boolean append) {
		// Passes append through unchanged and always sets mergeItems' third flag to true.
		this.mergeItems(items, append, true);
	}

	@Override
	public final View getView(int position, View view, ViewGroup parent) {
		final ProfileItemViewHolder holder;

		try
		{
			if (view == null) {
				// The holder is built only for freshly inflated rows. Recycled rows get it back
				// from the tag.
				view = this.inflater.inflate(2131558484, null);
				holder = new ProfileItemViewHolder();
				holder.dateText = (TextView) view.findViewById(R.id.txtDate);
				holder.nameText = (TextView) view.findViewById(R.id.txtName);
				holder.amountText = (TextView) view.findViewById(R.id.txtRank);
				holder.countText = (TextView) view.findViewById(R.id.txtVotes);
				holder.detailsText = (TextView) view.findViewById(R.id.txtDetails);
				ViewHelper.applyTextOptions(holder.detailsText);
				holder.locationText = (TextView) view.findViewById(R.id.txtLocation);
				holder.genderIcon = (ImageView) view.findViewById(R.id.imgGender);
				final TextView txtUserComment = (TextView) view.findViewById(R.id.txtUserComment);
				holder.avatarView = (ImageView) view.findViewById(R.id.imgAvatar);
				holder.background = view.findViewById(R.id.boxRank);
				view.setTag(holder);
			} else {
				holder = (ProfileItemViewHolder) view.getTag();
			}

			final Envelope item = (Envelope) getItem(position);

			final Timestamp sentAt = item.getSentAt();
			// A null sent time shows an empty date. Otherwise the time goes through
			// DateUtils.adjustForTimezone and is formatted as day/month/year with a 24-hour clock
			// and seconds.
			holder.dateText.setText(sentAt == null ? "" : DateUtils.format(DateUtils.adjustForTimezone(sentAt), "dd/MM/yyyy HH:mm:ss", null));
			holder.nameText.setText(item.getSubject());
			holder.countText.setText(String.valueOf(item.getPriority()));

			// A positive rank gets a "+" and the first color, e.g. 5 shows "+5". Zero or negative
			// shows as is, e.g. -3, with the second color. A null rank shows no text and no color.
			holder.amountText.setText("");
			// Text and color are reset before the rank check because a recycled row still carries
			// the previous item's values. Without the reset, a null rank would show stale text and
			// color.
			holder.background.setBackgroundColor(Color.TRANSPARENT);
			if (item.getRank()!=null){
				if (item.getRank().intValue()>0){
					holder.amountText.setText("+"+item.getRank());
					holder.background.setBackgroundColor(this.activity.getResources().getColor(2131100504));
				}else{
					
					holder.amountText.setText(String.valueOf(item.getRank()));
					holder.background.setBackgroundColor(this.activity.getResources().getColor(2131100700));
				}
				
			}
			
			// Only a gender equal to 1 gets the first icon. Every other value gets the second.
			if (item.getOrder().getGender().equals(1)) {		
				holder.genderIcon.setImageResource(2131231404);
			} else {
				holder.genderIcon.setImageResource(2131231401);
	
			}
			holder.detailsText.setText(AppUtils.buildLabel(item.getOrder().getName(), item.getOrder().getAge(), item.getOrder().getStatus()));
			
			// A hidden order shows a fixed string in place of its city and country.
			if (item.getOrder().isHidden()) {
				holder.locationText.setText(AppUtils.getString(2131952967));
			} else {
				holder.locationText.setText(item.getOrder().getCity() + ", " + item.getOrder().getCountry());
			}
			view.setBackgroundColor(Color.TRANSPARENT);

			// The avatar is requested small and circular for the item's order.
			app.callback.ImageLoader.getInstance().loadImage(item.getOrder(), "smallImage=true&circle=true", holder.avatarView, "circle");	
		}catch(Throwable ex){
			CrashReporter.instance.logError(ex,true);			 
		}
		return view;
	}
}
