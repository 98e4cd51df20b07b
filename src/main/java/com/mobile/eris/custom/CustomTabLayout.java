/*
 * TabLayout that can stretch its tabs so together they span the screen width.
 */
package com.mobile.eris.custom;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;

import com.google.android.material.tabs.TabLayout;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;

public class CustomTabLayout extends TabLayout {

    public CustomTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public final void resizeTabs() {
        try {
            // Returning on zero tabs avoids dividing by zero below.
            if (getTabCount() == 0) return;
            Point windowSize = AppUtils.getScreenSize(getContext());
            // Integer division: 1080 px over 4 tabs gives 270 px each; over 7 tabs, 154 px each,
            // leaving 2 px unused.
            int tabLayoutMinWidth = windowSize.x / getTabCount();
            for (int i = 0; i < this.getTabCount(); i++) {
                this.getTabAt(i).view.setMinimumWidth(tabLayoutMinWidth);
            }
            // Requests layout so the new minimum widths take effect.
            requestLayout();
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

}
