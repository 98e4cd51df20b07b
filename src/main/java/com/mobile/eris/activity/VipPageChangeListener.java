/*
 * Updates the page indicator images of the VIP screen when a page is selected.
 */
package com.mobile.eris.activity;

import androidx.viewpager.widget.ViewPager;

public final class VipPageChangeListener 
implements ViewPager.OnPageChangeListener {

    public final VipActivity activity;

    public VipPageChangeListener(VipActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPageScrollStateChanged(final int n) {
    }

    @Override
    public final void onPageScrolled(final int n, final float n2, final int n3) {
    }

    @Override
    public final void onPageSelected(final int n) {
        // Sets the first pageCount indicators to the unselected drawable and then marks the
        // selected one. pageCount and n must both stay within the length of indicators, or an
        // index exception follows.
        for (int i = 0; i < activity.pageCount; ++i) {
            activity.indicators[i].setImageDrawable(activity.getDrawable(2131231638));
        }
    activity.indicators[n].setImageDrawable(activity.getDrawable(2131231720));
    }
}
