/*
 * Gives a ViewPager its fragments and tab titles from two parallel lists that addFragment fills in
 * order.
 */
package com.mobile.eris.profile;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

public final class ProfilePagerAdapter2 extends FragmentPagerAdapter {
    public final ArrayList fragments;
    public final ArrayList titles;

    public ProfilePagerAdapter2(FragmentManager fragmentManager) {
        super(fragmentManager);
        this.fragments = new ArrayList();
        this.titles = new ArrayList();
    }

    /**
     * Both lists grow together, so index i in each refers to the same page. Pages added after the
     * pager is bound also need notifyDataSetChanged, which this method does not call.
     */
    public final void addFragment(Fragment fragment, String str) {
        this.fragments.add(fragment);
        this.titles.add(str);
    }

    @Override // androidx.viewpager.widget.PagerAdapter
    public final int getCount() {
        return this.fragments.size();
    }

    @Override // androidx.fragment.app.FragmentPagerAdapter
    public final Fragment getItem(int i) {
        // An index outside 0 to getCount() - 1 throws IndexOutOfBoundsException.
        return (Fragment) this.fragments.get(i);
    }

    @Override // androidx.viewpager.widget.PagerAdapter
    public final CharSequence getPageTitle(int i) {
        return (CharSequence) this.titles.get(i);
    }
}
