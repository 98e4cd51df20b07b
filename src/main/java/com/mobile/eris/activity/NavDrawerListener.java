/*
 * Refreshes the navigation drawer each time it opens and, while it slides, keeps its menu list
 * scrolled to the top with the header margin reapplied. It holds the drawer activity and the
 * NavigationView it serves; the closed and state-change callbacks do nothing.
 */
package com.mobile.eris.activity;

import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.mobile.eris.R;

import app.ui4.PrefsHolder;
import app.deviceinfo.CrashReporter;

public final class NavDrawerListener implements DrawerLayout.DrawerListener {
    public final DrawerBaseActivity activity;
    public final NavigationView navigationView;
    public NavDrawerListener(DrawerBaseActivity activity, NavigationView navigationView) {
        this.activity = activity;
        this.navigationView = navigationView;
    }
    public final void onDrawerClosed(View view) {

    }

    /**
     * On opening, rebuilds the profile view and primary tags. When stories are enabled, it also
     * shows the web stories menu item, looking the NavigationView up by id if the field is null.
     * Nothing here hides the item again.
     */
    public final void onDrawerOpened(View drawerView) {
        DrawerBaseActivity activity = this.activity;
        try {
            activity.setupProfileView();
            activity.refreshPrimaryTags();
            if (PrefsHolder.getInstance().storyParams.showStoriesEnabled()) {
                NavigationView navigationView = this.navigationView;
                try {
                    if (navigationView == null) navigationView = activity.findViewById(R.id.nav_view);
                    if (navigationView != null) {
                        navigationView.getMenu().findItem(R.id.nav_webstories).setVisible(true);
                    }
                }
                catch (Exception e) {
                    CrashReporter.instance.logError(e,true);
                }
            }
        }
        catch (Exception e) {
            CrashReporter.instance.logError(e,true);
        }
    }

    /**
     * Runs on every slide step. It assumes the NavigationView's first child is a RecyclerView with
     * a LinearLayoutManager, and any exception here is swallowed without logging.
     */
    public final void onDrawerSlide(View drawerView, float slideOffset) {
        NavigationView view = this.navigationView;
        try {
            RecyclerView recyclerView = (RecyclerView) view.getChildAt(0);
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            layoutManager.scrollToPosition(0);
            DrawerBaseActivity.applyHeaderTopMargin(activity,view);
        }
        catch(Exception e) {}
    }

    public final void onDrawerStateChanged(int newState) {
    }
}
