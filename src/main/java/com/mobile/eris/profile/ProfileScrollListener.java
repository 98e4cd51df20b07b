/*
 * Switches the profile's toolbar between a clear bar and a filled header as the profile scrolls.
 * On every scroll change it compares the scroll position with the activity height minus the app
 * bar height. Up to that point, or while no person is loaded, the header block is hidden and the
 * bar is transparent. Beyond it, the bar takes the themed color and the header shows the person's
 * small circular photo, name with age and a status line.
 */
package com.mobile.eris.profile;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.DateUtils;
import app.deviceinfo.ViewHelper;
import app.streaming.mux.TaskHandler;
import app.storage.ImageLoader;
import com.google.android.material.appbar.AppBarLayout;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.model.Order;

public final class ProfileScrollListener implements ViewTreeObserver.OnScrollChangedListener {
    public final PersonProfile profile;
    public final ScrollView scrollView;
    public final AppBarLayout appBarLayout;
    public final TypedValue typedValue;
    public final View headerView;

    public ProfileScrollListener(PersonProfile r, ScrollView scrollView, AppBarLayout appBarLayout, TypedValue v, View view) {
        this.profile = r;
        this.scrollView = scrollView;
        this.appBarLayout = appBarLayout;
        this.typedValue = v;
        this.headerView = view;
    }

    @Override
    public final void onScrollChanged() {
        PersonProfile profile = this.profile;
        try {
            int scrollY = this.scrollView.getScrollY();
            Order order = profile.person;
            AppBarLayout appBarLayout = this.appBarLayout;
            View view = this.headerView;
            // Example: height 2000 and a bar of 200 give a limit of 1800, so scrollY 1800 stays
            // clear and 1801 fills the header. Every scroll event past the limit reloads the
            // image.
            if (order == null || scrollY <= profile.activity.height.intValue() - appBarLayout.getHeight()) {
                // Color 0 is fully transparent.
                view.findViewById(2131364448).setVisibility(View.GONE);
                appBarLayout.setBackgroundColor(0);
                return;
            }
            // typedValue.resourceId must name a color resource; otherwise getColor throws and the
            // error is logged.
            appBarLayout.setBackgroundColor(profile.activity.getResources().getColor(this.typedValue.resourceId));
            ImageView imageView = (ImageView) view.findViewById(2131364446);
            ((MainActivity) TaskHandler.getInstance().context).getClass();
            ((ImageLoader) MainActivity.appState.requestService).loadImage(profile.person, "smallImage=true&circle=true", imageView, "circle");
            TextView textView = (TextView) view.findViewById(2131364449);
            ViewHelper.applyTextOptions(textView);
            textView.setText(AppUtils.formatNameWithAge(AppUtils.truncate(12, order.getName(), true), order.getAge(), order.isAccessible()));
            TextView textView2 = (TextView) view.findViewById(2131364447);
            // Grade 1 shows a fixed string; a null or any other grade shows formatLater of the
            // deletedAt and expiresAt times.
            if (order.getGrade() == null || order.getGrade().intValue() != 1) {
                textView2.setText(DateUtils.formatLater(order.getDeletedAt(), order.getExpiresAt()));
            } else {
                textView2.setText(AppUtils.getString(2131953092));
            }
            // The block is made visible last, so a failure in an earlier step leaves its
            // visibility unchanged.
            view.findViewById(2131364448).setVisibility(View.VISIBLE);
        } catch (Exception e) {
            CrashReporter.instance.logError(e, false);
        }
    }
}
