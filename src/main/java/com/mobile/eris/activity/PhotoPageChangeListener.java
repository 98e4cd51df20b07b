/*
 * Keeps the photo screen's displayed photo in step with the ViewPager by calling showPhoto for the
 * page the pager lands on.
 */
package com.mobile.eris.activity;

import androidx.viewpager.widget.ViewPager;

import app.deviceinfo.CrashReporter;

public final class PhotoPageChangeListener 
implements ViewPager.OnPageChangeListener {

    public final PhotoActivity activity;

    public PhotoPageChangeListener(PhotoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPageScrollStateChanged(final int n) {
    }

    @Override
    public final void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
        // Also shows page 0 whenever the pager reports resting exactly on it, with zero offset and
        // zero pixels. This can happen more than once, so showPhoto(0) may repeat, and exceptions
        // from this call are not caught here.
        if (position == 0 && positionOffset == 0.0) {
            if (positionOffsetPixels != 0) {
                return;
            }
            activity.showPhoto(position);
        }
    }

    @Override
    public final void onPageSelected(final int n) {
        try {
            activity.showPhoto(n);
        }
        catch (final Exception ex) {
            CrashReporter.instance.logError(ex, false);
        }
    }
}
