/*
 * Page-change listener that reacts only to selection. It fetches the fragment for the new position
 * from the shared pager adapter and stores it as the controller's selected item. That getItem call
 * also resets the fragment's mode, as it does on every call.
 */
package app.ui;

import androidx.viewpager.widget.ViewPager;

public final class TabPageListener implements ViewPager.OnPageChangeListener {

    public final TabController controller;
    public final TabPagerAdapter adapter;

    public TabPageListener(TabController ctrl, TabPagerAdapter pagerAdapter) {
        controller = ctrl;
        adapter = pagerAdapter;
    }

    @Override // androidx.viewpager.widget.ViewPager.OnPageChangeListener
    public void onPageScrollStateChanged(int state) {
    }

    @Override // androidx.viewpager.widget.ViewPager.OnPageChangeListener
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override // androidx.viewpager.widget.ViewPager.OnPageChangeListener
    public void onPageSelected(int position) {
        GridFragment fragment = (GridFragment) adapter.getItem(position);
        controller.selectedItem = fragment;
    }
}
