/*
 * Binds ArticleRecord items into profile list rows for a ProfileListLoader host, with ad slots
 * handled by the AdAwareAdapter base class. getView passes to bindView, which on first use
 * inflates a row and stores its views in a ProfileItemHolder2 tag. It then resets the row, fills
 * it from the record's category (the person), and attaches ProfileActionListener instances for the
 * action and menu buttons. host and contextActivity must be set before rows are bound and clicked,
 * because the visibility check reads host and the popup menu uses contextActivity.
 */
package com.mobile.eris.profile;

import R.ProfileListLoader;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ui4.AdAwareAdapter;
import app.ui4.AppSession;
import app.storage.ImageLoader;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.DateUtils;
import app.deviceinfo.ViewHelper;

import com.mobile.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.model.ArticleRecord;

public final class ProfileListAdapter2 extends AdAwareAdapter {
    public BaseActivity contextActivity;
    public ProfileListLoader host;

    public ProfileListAdapter2(Object[] objArr) {
        super(objArr);
    }

    @Override // app.ui4.AdAwareAdapter
    public final void addItems(Object[] objArr, boolean z) {
        // New items are merged with the third flag always true, and the caller's z is passed
        // through unchanged.
        mergeItems(objArr, z, true);
    }

    public final View bindView(View view, int i) {
        try {
            // A null view means a fresh row; a recycled row already carries its holder as the tag.
            if (view == null) {
                view = this.inflater.inflate(2131558652, null);
                ProfileItemHolder2 profileItemHolder2 = new ProfileItemHolder2();
                profileItemHolder2.descriptionView = (TextView) view.findViewById(R.id.descriptionView);
                TextView textView = (TextView) view.findViewById(R.id.nameView);
                profileItemHolder2.nameView = textView;
                ViewHelper.applyTextOptions(textView);
                profileItemHolder2.genderIcon = (ImageView) view.findViewById(R.id.genderImg);
                profileItemHolder2.distanceView = (TextView) view.findViewById(R.id.distanceView);
                profileItemHolder2.photoView = (ImageView) view.findViewById(R.id.photoImg);
                profileItemHolder2.menuButton = (ImageView) view.findViewById(R.id.menuImg);
                profileItemHolder2.actionButton = (TextView) view.findViewById(R.id.actionBtn);
                profileItemHolder2.actionLayout = (LinearLayout) view.findViewById(R.id.llyAction);
                view.setTag(profileItemHolder2);
            }
            // A recycled row keeps its old state, so the description line limit and the hidden
            // action layout are reset here, before the row is filled with either an ad or a
            // person.
            ProfileItemHolder2 itemHolder = (ProfileItemHolder2) view.getTag();
            itemHolder.descriptionView.setMaxLines(5);
            itemHolder.actionLayout.setVisibility(View.GONE);
            // When position i is an ad slot, the base class fills the ad container and the row is
            // returned with the 5-line limit set above.
            if (updateAdView(R.id.adMrecContainer, view, i)) {
                return view;
            }
            ArticleRecord item = (ArticleRecord) getItem(i);
            // The holder gets the new record before the category check, so the button listeners
            // see this record even if the row returns early.
            itemHolder.person = item;
            itemHolder.descriptionView.setMaxLines(30);
            // A record without a category returns here, and the other views keep what they showed
            // before.
            if (item.getCategory() == null) {
                return view;
            }
            // Grade 1 selects one gender icon and any other grade selects the other. A null grade
            // throws, and the exception is logged by the catch below.
            if (item.getCategory().getGrade().equals(1)) {
                itemHolder.genderIcon.setImageResource(2131231404);
            } else {
                itemHolder.genderIcon.setImageResource(2131231401);
            }
            itemHolder.nameView.setText(AppUtils.formatName(item.getCategory().getName(), item.getCategory().getAge(), item.getCategory().isAccessible()));
            // distanceView shows the record's short creation date.
            itemHolder.distanceView.setText(DateUtils.formatShortDate(item.getCreatedAt()));
            String subtitle = item.getSubtitle();
            // A rejected category shows a fixed string in place of the subtitle.
            if (item.getCategory().isRejected()) {
                itemHolder.descriptionView.setText(AppUtils.getString(2131952967));
            } else {
                AppUtils.applyExpandableText(itemHolder.descriptionView, subtitle, true, null);
            }
            AppSession appSession = AppSession.instance;
            // The action button appears only for a VIP user, for the record's own user, or when
            // the current user's id equals the host's host value. Otherwise it stays hidden by the
            // reset above.
            if (appSession.currentUser.isVip() || appSession.currentUser.getUserId().equals(item.getCategory().getUserId()) || appSession.currentUser.getUserId().equals((Long) this.host.host)) {
                itemHolder.actionLayout.setVisibility(View.VISIBLE);
                itemHolder.actionButton.setText(AppUtils.getString(2131952473));
                itemHolder.actionButton.setOnClickListener(new ProfileActionListener(this, itemHolder, 0));
            }
            // A new listener is set on each bind, which replaces the one left from the row's
            // previous use.
            itemHolder.menuButton.setOnClickListener(new ProfileActionListener(this, itemHolder, 1));
            ((ImageLoader) MainActivity.appState.imageLoader).loadImage(item.getCategory(), "smallImage=true&circle=true", itemHolder.photoView, "circle");
            return view;
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
            return view;
        }
    }

    @Override // android.widget.Adapter
    public final View getView(int i, View view, ViewGroup viewGroup) {
        try {
            return bindView(view, i);
        } catch (Throwable th) {
            CrashReporter.instance.logError(th, true);
            return null;
        }
    }
}
