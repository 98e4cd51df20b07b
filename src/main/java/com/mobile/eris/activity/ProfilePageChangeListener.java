/*
 * Keeps ProfileActivity in step with its profile pager. When the user starts dragging, the
 * adapter's count grows by one and the adapter is notified, so one more page becomes available.
 * When a page is selected, the PersonProfile tagged on that page's stored view becomes the
 * activity's profileManager and sets up the toolbar from that view.
 */
package com.mobile.eris.activity;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.mobile.eris.profile.PersonProfile;
import com.mobile.eris.profile.ProfilePagerAdapter;

public final class ProfilePageChangeListener implements ViewPager.OnPageChangeListener {

    public final ProfileActivity activity;

    public ProfilePageChangeListener(ProfileActivity profileActivity) {
        this.activity = profileActivity;
    }

    @Override // androidx.viewpager.widget.ViewPager.OnPageChangeListener
    public final void onPageScrollStateChanged(int state) {
        // State 1 is ViewPager.SCROLL_STATE_DRAGGING. Each drag start adds one page, so three
        // drags from a count of 2 give 5.
        if (state == 1) {
            ProfileActivity profileActivity = this.activity;
            ProfilePagerAdapter profilePagerAdapter = profileActivity.pagerAdapter;
            profilePagerAdapter.count++;
            profilePagerAdapter.notifyDataSetChanged();
        }
    }

    @Override // androidx.viewpager.widget.ViewPager.OnPageChangeListener
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override // androidx.viewpager.widget.ViewPager.OnPageChangeListener
    public final void onPageSelected(int position) {
        ProfileActivity profileActivity = this.activity;
        View view = (View) profileActivity.pagerAdapter.views.get(position);
        // A page with no stored view, or with no PersonProfile tag, leaves profileManager
        // unchanged.
        if (view != null) {
            PersonProfile personProfile = (PersonProfile) view.getTag();
            if (personProfile != null) {
                // profileManager is written under the activity's lock; other threads reading it
                // should take the same lock.
                synchronized (profileActivity) {
                    profileActivity.profileManager = personProfile;
                }
                // setupToolbar runs outside the lock, after profileManager has already been
                // replaced.
                personProfile.setupToolbar(view);
            }
        }
    }
}
