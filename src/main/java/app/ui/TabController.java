/*
 * Singleton that remembers which messages grid fragment is on screen and uses it to push badge
 * updates to that page's adapter. setupTabs builds the messages pager and tab strip and sets the
 * first selection. After that, TabPageListener keeps selectedItem current as pages change.
 * updateBadge does nothing until a selected fragment with an adapter wrapper exists.
 */
package app.ui;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.mobile.eris.R;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.custom.CustomTabLayout;

import app.dialog.TaskRunnable;
import app.dialog.AppTask;
import app.deviceinfo.CrashReporter;
import app.ui4.ActivityTracker;
import app.ui4.AdAwareAdapter;

public final class TabController {

    /**
     * Shared with TabPageListener, which overwrites it on every page selection.
     */
    public GridFragment selectedItem;

    public TabController() {
    	selectedItem = null;
    }

    public static final TabController INSTANCE = new TabController();

    public final void updateBadge(String absTime, Long value) {
        GridFragment fragment = selectedItem;
        if (fragment != null && (fragment.adapter) != null) {
            // The wrapper's inner adapter is cast to ContactListAdapter; a null inner adapter
            // skips the update.
            AdAwareAdapter adapter = (ContactListAdapter) (fragment.adapter.adapter);
            if (adapter != null) {
                adapter.getClass();
                try {
                    // runOnUiThread runs the task at once when already on the UI thread and posts
                    // it otherwise, so the update always lands on the UI thread.
                    adapter.activity.runOnUiThread(new AppTask(adapter, 4, value, absTime));
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
            }
        }
    }

    public final void setupTabs(MainActivity activity, int position) {

        try {
            // Get page container view
            ViewPager pager = (ViewPager)
                                ActivityTracker.getTopActivity()
                                    .getViewFromLayout(R.layout.profile_grid_view_page, R.id.content_main_layout);

            activity.showPage(pager, R.string.title_market);

            TabPagerAdapter pagerAdapter = new TabPagerAdapter(activity.getSupportFragmentManager(), 0);
            // The listener gets the same adapter the pager uses, so both paths get the same
            // fragment instances from getItem.
            pager.addOnPageChangeListener(new TabPageListener(this, pagerAdapter));

            // Set pager adapter
            pager.setAdapter(pagerAdapter);

            CustomTabLayout tabLayout =  activity.findViewById(R.id.tabs);
            tabLayout.setTabMode(2);
            tabLayout.post(new TaskRunnable(tabLayout, 12));
            tabLayout.setupWithViewPager(pager);

            // Store currently showing fragment
            selectedItem = (GridFragment) pagerAdapter.getItem(position);
            tabLayout.getTabAt(position).select();
            tabLayout.setVisibility(View.VISIBLE);

        } catch (Throwable th) {
            CrashReporter.instance.logError(th, true);
        }
    }
}
