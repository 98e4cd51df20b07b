/*
 * Holds one story post and its reaction TabLayout, and writes the post's length, count and weight
 * as the titles of tabs 0, 1 and 2.
 */
package app.ui2;

import app.deviceinfo.CrashReporter;

import com.google.android.material.tabs.TabLayout;
import com.mobile.eris.model.ItemRecord;

public final class TabCountBinder {
    public final ItemRecord model;
    public final TabLayout tabLayout;

    public TabCountBinder(TabLayout tabLayout, ItemRecord storyPost) {
        this.tabLayout = tabLayout;
        this.model = storyPost;
    }

    /**
     * A missing tab or a null post is logged instead of thrown, and the titles already set stay in
     * place.
     */
    public final void updateTabCounts(ItemRecord storyPost) {
        TabLayout layout = this.tabLayout;
        try {
            layout.getTabAt(0).setText(String.valueOf(storyPost.getLength()));
            layout.getTabAt(1).setText(String.valueOf(storyPost.getCount()));
            layout.getTabAt(2).setText(String.valueOf(storyPost.getWeight()));
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }
}
