/*
 * Copies each newly selected pager position into StreamTabController.currentPage, so
 * startStreaming targets the tab the user is on; scroll callbacks do nothing.
 */
package R;

import androidx.viewpager.widget.ViewPager;

public final class TabPageChangeListener implements ViewPager.OnPageChangeListener {
    public final StreamTabController owner;

    public TabPageChangeListener(StreamTabController owner) {
        this.owner = owner;
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public final void onPageSelected(int position) {
        this.owner.currentPage = position;
    }
}
