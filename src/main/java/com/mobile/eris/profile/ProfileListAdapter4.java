/*
 * Binds Order items to profile list rows in an ad-aware list. getView takes a recycled row's
 * holder from its tag, or inflates a new row and caches its child views. It then lets the base
 * class claim the position for an ad, and otherwise fills the name, region line, short date and
 * gender icon and starts a circular thumbnail load. Errors are logged and whatever view exists is
 * returned, so a row can keep stale content after a failure.
 */
package com.mobile.eris.profile;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.DateUtils;
import app.deviceinfo.ViewHelper;
import app.storage.ImageLoader;
import app.ui4.AdAwareAdapter;

import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.model.Order;

public final class ProfileListAdapter4 extends AdAwareAdapter
{

    public ProfileListAdapter4(Object aobj[])
    {
        super(aobj);
    }

    @Override
    public final void addItems(Object aobj[], boolean flag)
    {
        // Delegates to the base class's mergeItems, passing the flag through with a fixed true
        // third argument.
        mergeItems(aobj, flag, true);
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewgroup)
    {
        try
        {
            ProfileItemViewHolder3 profileitemviewholder3;
            if(view == null)
            {
                // Inflated with a null parent, so the inflater does not apply layout params from
                // the row layout's root.
                view = inflater.inflate(2131558814, null);
                profileitemviewholder3 = new ProfileItemViewHolder3();
                ViewHelper.applyTextOptions(profileitemviewholder3.nameView = (TextView)view.findViewById(2131364258));
                profileitemviewholder3.locationView = (TextView)view.findViewById(2131364257);
                profileitemviewholder3.genderIcon = (ImageView)view.findViewById(2131364259);
                profileitemviewholder3.lastSeenView = (TextView)view.findViewById(2131364255);
                profileitemviewholder3.photoView = (ImageView)view.findViewById(2131364256);
                view.setTag(profileitemviewholder3);
            } else
            {
                profileitemviewholder3 = (ProfileItemViewHolder3)view.getTag();
            }
            // When updateAdView returns true, the row is returned without binding, so positions it
            // claims never reach the Order cast below.
            if(updateAdView(2131364252, view, i))
                return view;
            Order item = (Order)getItem(i);
            // A grade equal to 1 picks the first icon, and any other value picks the second. A
            // null grade throws and is logged.
            if(item.getGrade().equals(1))
                profileitemviewholder3.genderIcon.setImageResource(2131231404);
            else
                profileitemviewholder3.genderIcon.setImageResource(2131231401);
            profileitemviewholder3.nameView.setText(AppUtils.formatDisplayName(item.getName(), item.getAge(), item.isAccessible()));
            profileitemviewholder3.locationView.setText(item.getRegion() + ", " + item.getMessage());
            profileitemviewholder3.lastSeenView.setText(DateUtils.formatShortDate(item.getDeletedAt()));
            // Reset on every bind, so a recycled row always starts with a transparent background.
            view.setBackgroundColor(0);
            activity.getClass();
            app.callback.ImageLoader.getInstance().loadImage(item, "smallImage=true&circle=true", profileitemviewholder3.photoView, "circle");
            return view;
        }
        catch(Throwable throwable)
        {
            CrashReporter.instance.logError(throwable, true);
            return view;
        }
    }
}
