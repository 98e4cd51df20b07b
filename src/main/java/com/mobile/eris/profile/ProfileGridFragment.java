/*
 * Shows one grid of people inside a tab and loads it only when the tab becomes visible.
 * setUserVisibleHint either loads at once or sets pendingLoad when the view does not exist yet,
 * and onViewCreated consumes that flag. loadGrid builds a single PersonListTask per fragment from
 * the tab position, then resets its paging and reloads it on every visit. The shared AppSession
 * decides whether loading happens at all and whether the first page is fetched again.
 */
package com.mobile.eris.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import app.deviceinfo.CrashReporter;
import app.ui4.AppSession;

import com.mobile.eris.R;

public class ProfileGridFragment extends Fragment {
    /**
     * Tab position, which loadGrid maps to the list type passed to PersonListTask.
     */
    public int gridType;
    /**
     * Set when the tab became visible before its view existed, so the load runs after the view is
     * created.
     */
    public boolean pendingLoad;
    public GridView grid;
    public View rootView;
    /**
     * Created lazily on the first load and reused afterwards, so the list-type mapping is applied
     * only once.
     */
    public PersonListTask gridLoader;
    public ProfileGridFragment() {
        this.pendingLoad = false;
        this.grid = null;
        this.rootView = null;
        this.gridLoader = null;
    }
    public final void loadGrid() {
        // Nothing loads until onCreateView has found the grid, and nothing loads when there is no
        // current user or that user is rejected.
        if (this.grid != null) {
            AppSession session = AppSession.instance;
            if (session.currentUser != null && !session.currentUser.isRejected()) {
                try {
                    if (this.gridLoader == null) {
                        GridView gridView = this.grid;
                        // Tab position to list type; other positions are passed through
                        int labelType = this.gridType;
                        // For example, tab 2 becomes list type 7 and tab 4 becomes type 0, while a
                        // position such as 6 passes through as 6.
                        if (this.gridType == 0) {
                            labelType = 8;
                        } else if (this.gridType == 1) {
                            labelType = 1;
                        } else if (this.gridType == 2) {
                            labelType = 7;
                        } else if (this.gridType == 3) {
                            labelType = 3;
                        } else if (this.gridType == 4) {
                            labelType = 0;
                        } else if (this.gridType == 5) {
                            labelType = 4;
                        }
                        this.gridLoader = new PersonListTask(gridView, labelType);
                    }
                    PersonListTask persontask = this.gridLoader;
                    // Every visit starts clean: the story flag is cleared and paging is reset
                    // before page 0 is loaded.
                    persontask.storyActive = false;
                    persontask.resetPaging();
                    // The search type is read before loadPage(0) runs, and that value is the one
                    // sent with the "personlist" reload.
                    int searchType = persontask.searchType;
                    persontask.loadPage(0);
                    // The reload happens only when the session is marked ready, and ProfileTabs
                    // sets that flag from its pendingLoad argument.
                    if (session.isReady) {
                        persontask.reloadFirstPage("personlist", String.valueOf(searchType), null);
                    }
                    if (persontask.searchType == 1) {
                        PersonListTask.requestLocationPermissions();
                    }
                } catch (Throwable ex) {
                    CrashReporter.instance.logError(ex, true);
                }
            }
        }
    }
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // The inflated view is kept and returned again when the fragment's view is recreated,
            // so the grid reference stays the same one.
            if (this.rootView == null) {
                this.rootView = inflater.inflate(R.layout.profile_grid_fragment, container, false);
                this.grid = this.rootView.findViewById(R.id.person_grid);
            }
        } catch (Throwable ex) {
            CrashReporter.instance.logError(ex, true);
        }
        return this.rootView;
    }
    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        try {
            super.onViewCreated(view, savedInstanceState);
            if (this.pendingLoad) {
                loadGrid();
                this.pendingLoad = false;
            }
        } catch (Throwable ex) {
            CrashReporter.instance.logError(ex, true);
        }
    }
    @Override
    public final void setUserVisibleHint(boolean isVisible) {
        super.setUserVisibleHint(isVisible);
        if (isVisible) {
            // The view may not exist yet when the pager reports visibility, so the load is
            // deferred through pendingLoad.
            if (this.rootView != null) {
                loadGrid();
            } else {
                this.pendingLoad = true;
            }
        }
    }
}
