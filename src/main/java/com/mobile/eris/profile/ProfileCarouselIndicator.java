/*
 * Adds a small indicator icon on top of a ViewPager, only when it has more than one page, and
 * keeps the state for auto-scrolling it. The constructor hands this instance to an
 * ActionClickListener3 for icon clicks and to a ProfileTouchListener for pager touches.
 * autoScrollRunnable is a ProfileTask in mode 1 that is posted on handler. stopAutoScroll clears
 * isRunning, resets the icon and removes any pending autoScrollRunnable from handler.
 */
package com.mobile.eris.profile;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.ViewHelper;

public final class ProfileCarouselIndicator {
    public final Handler handler = new Handler();
    public int pageCount;
    public ViewPager viewPager;
    public ImageView indicator;

    public int position;
    public int scrollState;
    public boolean isRunning = false;

    public final ProfileTask autoScrollRunnable = new ProfileTask(this, 1);

    public ProfileCarouselIndicator(Activity activity, ViewPager viewPager, Integer pageCount, FrameLayout layout) {
        try {
            // With zero or one page nothing is built, so viewPager and indicator stay null and
            // pageCount stays 0. A null pageCount fails on unboxing and is logged by the catch.
            if (pageCount > 1) {
                this.viewPager = viewPager;
                this.indicator = new ImageView(activity);
                this.indicator.setImageResource(2131231423);

                // The icon is a 35dp square with 5dp padding on each side, so the image itself
                // gets 25dp.
                int ps = AppUtils.dpToPx(activity, 35);
                int psm = AppUtils.dpToPx(activity, 5);

                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ps, ps);
                this.indicator.setPadding(psm, psm, psm, psm);

                this.indicator.setLayoutParams(params);
                ViewHelper.addViewQuietly(layout, this.indicator);
                layout.setVisibility(View.VISIBLE);

                this.pageCount = pageCount;
                this.indicator.setOnClickListener(new ActionClickListener3(this, 1));
                viewPager.setOnTouchListener(new ProfileTouchListener(this, 3));
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    public final void stopAutoScroll() {
        try {
            isRunning = false;

            // indicator is null when the constructor skipped setup, and then this call only resets
            // the flag.
            if (indicator != null) {
                indicator.setImageResource(2131231423);
                if (handler != null) {
                    handler.removeCallbacks(autoScrollRunnable);
                }
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }
}
