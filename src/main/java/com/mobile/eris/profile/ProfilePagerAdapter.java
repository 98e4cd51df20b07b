/*
 * Pager adapter that builds one PersonProfile page per profile id, inflating and binding its
 * layout on demand. The views map tracks each live page by position so destroyItem can drop it.
 * The page at position 0 publishes its PersonProfile to the open ProfileActivity.
 */
package com.mobile.eris.profile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.deviceinfo.CrashReporter;
import app.deviceinfo.ViewHelper;
import app.ui4.ActivityTracker;
import com.mobile.eris.activity.ProfileActivity;

import java.util.HashMap;

public final class ProfilePagerAdapter extends PagerAdapter {
    public Long[] profileIds;
    public HashMap<Integer, Object> views;
    public int count;

    @Override
    public final void destroyItem(ViewGroup viewGroup, int i, Object object) {
        if (viewGroup != null) {
            ((ViewPager) viewGroup).removeView((View) object);
        }
        this.views.remove(Integer.valueOf(i));
    }

    @Override
    public final int getCount() {
        if (((Long[]) this.profileIds) == null || this.profileIds.length == 0) {
            return 0;
        }
        // count is capped to the number of ids, and the cap is written back: with 3 ids and count
        // 5, the result is 3 and count stays 3. Null or empty ids give 0 without touching count.
        int i = this.count;
        if (i > this.profileIds.length) {
            this.count = this.profileIds.length;
        }
        return this.count;
    }

    @Override
    public final Object instantiateItem(ViewGroup viewGroup, int i) {
        try {
            PersonProfile profileManager = new PersonProfile(profileIds[i]);
            ProfileActivity profileActivity = (ProfileActivity) ActivityTracker.findActivity(ProfileActivity.class);
            if (i == 0) {
                // Only the first page's manager is published, under the activity's lock. A missing
                // ProfileActivity makes this throw, and the outer catch then returns null.
                synchronized (profileActivity) {
                    profileActivity.profileManager = profileManager;
                }
            }

            try {
                profileManager.bindView(
                        ((LayoutInflater) profileManager.activity.getSystemService(
                                Context.LAYOUT_INFLATER_SERVICE)).inflate(2131558821, null));
            } catch (Exception e) {
                // A binding failure is only logged; the page still uses whatever rootView holds.
                CrashReporter.instance.logError(e, true);
            }

            View v = profileManager.rootView;
            v.setTag(profileManager);
            ViewHelper.addViewQuietly((ViewPager) viewGroup, v);
            this.views.put(Integer.valueOf(i), v);

            return profileManager.rootView;
        } catch (Throwable e) {
            CrashReporter.instance.logError(e, true);
            return null;
        }
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself, so an identity check is the match.
        return view == object;
    }
}
