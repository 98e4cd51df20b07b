/*
 * Builds the profile screen as a tabbed pager inside the main activity. It first stores the
 * caller's flag in AppSession.isReady, which later decides whether the grids reload their first
 * page. It then sets up the pager and its adapter, attaches the tab strip, selects the first tab
 * and makes the strip visible. Any failure along the way is logged, and the screen stays as far as
 * it got.
 */
package com.mobile.eris.profile;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import app.deviceinfo.CrashReporter;
import app.ui.TabPagerAdapter;
import app.ui4.AppSession;

import com.mobile.eris.R;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.custom.CustomTabLayout;

public abstract class ProfileTabs {
    public static void setupTabs(MainActivity activity, boolean pendingLoad) {
        try {
            AppSession.instance.isReady = pendingLoad;
            ViewPager viewPager = (ViewPager) activity.getViewFromLayout(
                    Integer.valueOf(R.layout.profile_tab_panel), 
                    Integer.valueOf(R.id.pager));
            // The adapter is created with the activity's fragment manager and the value 2.
            TabPagerAdapter tabPagerAdapter = new TabPagerAdapter(activity.getSupportFragmentManager(), 2);
            viewPager.addOnPageChangeListener(new NoOpPageListener());
            activity.showPage(viewPager, R.string.menu_profile);
            // The adapter is set before setupWithViewPager, which builds the tabs from the pager's
            // adapter; attaching the tabs first would leave them empty.
            viewPager.setAdapter(tabPagerAdapter);
            
            CustomTabLayout cTabLayout = (CustomTabLayout) activity.findViewById(R.id.tabs);
            cTabLayout.setTabMode(TabLayout.MODE_AUTO);
            
            // Posted so that ProfileTask runs on the tab strip after it has been laid out, not
            // during this call.
            cTabLayout.post(new ProfileTask(cTabLayout, 5));
            cTabLayout.setupWithViewPager(viewPager);
            
            // This is null if the adapter produced no tabs, and select() would then throw into the
            // catch below.
            TabLayout.Tab firstTab = cTabLayout.getTabAt(0);
            firstTab.select();
            cTabLayout.setVisibility(View.VISIBLE);
            
        } catch (Throwable ex) {
            CrashReporter.instance.logError(ex, true);
        }
    }
}
