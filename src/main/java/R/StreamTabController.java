/*
 * Process-wide singleton that owns the stream tab pager and starts a filtered broadcast load on
 * the current tab. setupTabs builds the pager, adapter and tab strip and resets currentPage to 0.
 * TabPageChangeListener then keeps currentPage in step with the selected page. startStreaming uses
 * that index to find the fragment, creates its presenter if missing, and hands it to the shared
 * ImageLoader with task code 88 and the four filter flags.
 */
package R;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.custom.CustomTabLayout;

import app.deviceinfo.CrashReporter;
import app.storage.ImageLoader;
import app.streaming.mux.TaskHandler;
import app.ui.TabPagerAdapter;

public final class StreamTabController {
    public static final StreamTabController INSTANCE;

    public int currentPage;

    public LiveBroadcastPresenter presenter;
    public TabPagerAdapter pagerAdapter;

    public final void startStreaming(boolean firstFilter, boolean secondFilter, boolean thirdFilter, boolean fourthFilter) {
        if (this.pagerAdapter != null) {
            int page = this.currentPage;
            TabPagerAdapter adapter = this.pagerAdapter;
            // Out-of-range pages and a missing adapter are ignored silently; the pages array is
            // cast to StreamFragment[], so every page must be a StreamFragment.
            if (page >= 0 && page < ((StreamFragment[]) adapter.pages).length) {
                StreamFragment fragment = (StreamFragment) this.pagerAdapter.getItem(this.currentPage);

                try {
                    LiveBroadcastPresenter listPresenter;
                    if (fragment.presenter == null) {
                        // Same lazy creation as the fragment's own load, so both paths share one
                        // presenter per fragment.
                        fragment.presenter = new LiveBroadcastPresenter(fragment.gridView, StreamFragment.mapStreamType(fragment.streamType));
                    }

                    listPresenter = fragment.presenter;
                    // As loadPage does: isPlaying is static, so resetting it affects every presenter.
                    LiveBroadcastPresenter.isPlaying = false;
                    // Paging restarts at 0 before the loader runs.
                    listPresenter.pageNumber = 0;
                    ((ImageLoader) MainActivity.appState.loader).execute(listPresenter, 88, true, firstFilter, secondFilter, thirdFilter, fourthFilter);
                    return;

                } catch (Throwable e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }
            }
        }

    }

    public final void setupTabs(MainActivity activity) {
        try {
            this.currentPage = 0;
            ViewPager viewPager = (ViewPager) activity.getViewFromLayout(2131558731, 2131363893);
            this.pagerAdapter = new TabPagerAdapter(activity.getSupportFragmentManager(), 1);
            // The listener is added before the adapter is set, so it sees the first page
            // selection.
            viewPager.addOnPageChangeListener(new TabPageChangeListener(this));
            activity.showPage(viewPager, 2131952027);
            viewPager.setAdapter(this.pagerAdapter);
            CustomTabLayout tabLayout = activity.findViewById(2131363883);
            // The tab strip is fixed for this package name and auto-sized for any other.
            if ("com.mobile.android.eris".equals(((MainActivity) TaskHandler.getInstance().context).getPackageName()))
                tabLayout.setTabMode(TabLayout.MODE_FIXED);
            else
                tabLayout.setTabMode(TabLayout.MODE_AUTO);
            tabLayout.setupWithViewPager(viewPager);
            // Selects the tab at currentPage, which was just reset to 0.
            tabLayout.getTabAt(this.currentPage).select();
            tabLayout.setVisibility(View.VISIBLE);
            return;
        } catch (Throwable e) {
            CrashReporter.instance.logError(e, true);
            return;
        }
    }

    static {
        // Built eagerly when the class loads, with page 0 as the starting page.
        StreamTabController streamTabController = new StreamTabController();
        streamTabController.currentPage = 0;
        INSTANCE = streamTabController;
    }
}
