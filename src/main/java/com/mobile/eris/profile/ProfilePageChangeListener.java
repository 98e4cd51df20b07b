/*
 * Keeps the profile's page indicator in the given view in step with the pager by passing the
 * current position to updatePageIndicator.
 */
package com.mobile.eris.profile;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public final class ProfilePageChangeListener implements ViewPager.OnPageChangeListener {
    public final PersonProfile profile;
    public final View view;

    public ProfilePageChangeListener(PersonProfile r, View view) {
        this.profile = r;
        this.view = view;
    }

    @Override
    public final void onPageScrollStateChanged(int i) {
    }

    @Override
    public final void onPageScrolled(int i, float f, int i2) {
        // Only the exact resting state on the first page (position 0, offset 0, 0 pixels) updates
        // here, so the first page is marked even without a selection event.
        if (i == 0 && f == 0.0d && i2 == 0) {
            this.profile.updatePageIndicator(this.view, i);
        }
    }

    @Override
    public final void onPageSelected(int i) {
        this.profile.updatePageIndicator(this.view, i);
    }
}
