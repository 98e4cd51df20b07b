/*
 * Binds relation records to list rows and picks the action each row offers. Views are recycled
 * with a RelationViewHolder kept in the row's tag, and rows claimed by the AdAwareAdapter parent
 * return early as ads. With no controller callback, other people's entries get subscribe or
 * unsubscribe, and the viewer's own list or own entry gets delete. With a callback set, every row
 * gets the same action through MultiClickListener. Tapping the avatar opens the profile.
 */
package com.mobile.eris.profile;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;

import com.mobile.eris.R;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.activity.RelationListActivity;
import com.mobile.eris.model.TimedRecord;

import app.dialog.ClickHandler;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.DateUtils;
import app.deviceinfo.ViewHelper;
import app.gifts.MultiClickListener;
import app.ui4.AdAwareAdapter;
import app.ui4.AppSession;

public final class RelationAdapter extends AdAwareAdapter {
    /**
     * Must be set before rows are bound, because binding reads its callback and profileId.
     */
    public RelationListLoader controller;
    /**
     * Used as the context for loading the action button drawable, so it must be set before
     * binding.
     */
    public RelationListActivity listActivity;
    
    public RelationAdapter(Object[] items) {
        super(items);
    }
    
    @Override
    public final void addItems(Object[] items, boolean clear) {
        // Passes true as the third argument to mergeItems.
        this.mergeItems(items, clear, true);
    }
    
    public final View getRelationView(View view, int position) {
        RelationListLoader controller = this.controller;
        RelationViewHolder holder;
        // A fresh row is inflated and its child views are cached once; recycled rows reuse the
        // cached holder instead of looking them up again.
        if (view == null) {
            try {
                view = this.inflater.inflate(R.layout.relation_item, (ViewGroup) null);
                holder = new RelationViewHolder();
                holder.nameView = (TextView) view.findViewById(R.id.ProfileName);
                ViewHelper.applyTextOptions(holder.nameView);
                holder.statusView = (TextView) view.findViewById(R.id.ProfileStatus);
                holder.genderIcon = (ImageView) view.findViewById(R.id.ProfileGender);
                holder.timeView = (TextView) view.findViewById(R.id.ProfileTime);
                holder.avatarView = (ImageView) view.findViewById(R.id.ProfilePicture);
                holder.actionText = (TextView) view.findViewById(R.id.ActionText);
                holder.actionButton = view.findViewById(R.id.ActionButton);
                view.setTag(holder);
            } catch (Exception ex) {
                CrashReporter.instance.logError(ex, true);
                return view;
            }
        } else {
            try {
                holder = (RelationViewHolder) view.getTag();
            } catch (Exception ex) {
                CrashReporter.instance.logError(ex, true);
                return view;
            }
        }
        
        try {
            // When the parent fills this position as an ad row, the record binding below is
            // skipped.
            if (this.updateAdView(2131364482, view, position)) {
                return view;
            }
            TimedRecord item = (TimedRecord) this.getItem(position);
            
            // Grade 1 shows the female icon and every other grade shows the male icon.
            if (item.getCategory().getGrade().equals(1)) {
                holder.genderIcon.setImageResource(R.drawable.ic_female);
            } else {
                holder.genderIcon.setImageResource(R.drawable.ic_male);
            }
            holder.nameView.setText(AppUtils.formatProfileName(item.getCategory().getName(), item.getCategory().getAge(), item.getCategory().isAccessible()));
            // A rejected entry hides its action button. Any other entry shows the region, followed
            // by the message when there is one, for example "North, hello".
            if (item.getCategory().isRejected()) {
                holder.actionButton.setVisibility(View.GONE);
                holder.statusView.setText(AppUtils.getString(R.string.title_rejected));
            } else {
                holder.actionButton.setVisibility(View.VISIBLE);
                holder.statusView.setText(item.getCategory().getRegion());
                if (!AppUtils.isNullOrEmpty(item.getCategory().getMessage())) {
                    holder.statusView.setText(holder.statusView.getText() + ", " + item.getCategory().getMessage());
                }
            }
            
            holder.timeView.setText(DateUtils.formatShortDate(item.getStartTime()));
            // Recycled rows are reset to a transparent background.
            view.setBackgroundColor(0);
            app.callback.ImageLoader.getInstance().loadImage(item.getCategory(), "smallImage=true&circle=true", holder.avatarView, "circle");
            // The button border shows add when a controller callback exists and delete otherwise.
            holder.actionButton.setBackground(AppCompatResources.getDrawable(listActivity,
                    controller.callback != null ? R.drawable.action_border_add : R.drawable.action_border_delete));
            
            if (controller.callback == null) {
                AppSession session = AppSession.instance;
                // Other people's lists offer subscribing; own list or own entry offers deleting
                if (!session.currentUser.getUserId().equals(controller.profileId)
                        && !session.currentUser.getUserId().equals(item.getCategory().getUserId())) {
                    // A host with a non-null limitB is shown as already subscribed, so the row
                    // offers unsubscribe.
                    if (item.getCategory().getHost() != null && item.getCategory().getHost().getLimitB() != null) {
                        holder.actionText.setText("- " + AppUtils.getString(R.string.action_unsubscribe));
                    } else {
                        holder.actionText.setText("+ " + AppUtils.getString(R.string.action_subscribe));
                    }
                    holder.actionButton.setOnClickListener(new ClickHandler(this, 24, item, holder));
                } else {
                    // This is set again because a recycled row that showed a rejected entry may
                    // still have its button hidden.
                    holder.actionButton.setVisibility(View.VISIBLE);
                    holder.actionText.setText(AppUtils.getString(R.string.text_delete));
                    holder.actionButton.setOnClickListener(new ActionClickListener(this, item, 0));
                }
                // Rows are registered with the parent only when the viewer is looking at their own
                // list.
                if (session.currentUser.getUserId().equals(controller.profileId)) {
                    this.registerView(item, view);
                }
            } else {
                holder.actionText.setText(AppUtils.getString(2131952476));
                holder.actionButton.setOnClickListener(new MultiClickListener(this, item, holder, view, 14));
            }
            holder.avatarView.setOnClickListener(new ActionClickListener(this, item, 1));
            return view;
        } catch (Exception ex) {
            CrashReporter.instance.logError(ex, true);
            return view;
        }
    }
    
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        try {
            return this.getRelationView(convertView, position);
        } catch (Throwable ex) {
            CrashReporter.instance.logError(ex, true);
            return null;
        }
    }
}
