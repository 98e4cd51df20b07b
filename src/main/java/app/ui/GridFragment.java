/*
 * Hosts a grid of messages or people that fills itself through a MessageListLoader when the
 * fragment becomes visible. onCreateView builds the view once and caches it, choosing a flip
 * layout wired to the main panel's create button for tab modes 0, 1, 2, TAB_DATED and 5, and a
 * plain feed layout for any other mode. A visibility hint that arrives before the view exists sets
 * pendingRefresh, which onViewCreated consumes, so that refresh waits until the grid has been
 * created.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import app.deviceinfo.CrashReporter;
import app.dialog.TaskRunnable;
import app.media2.ClickHandler2;
import app.streaming.mux.TaskHandler;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mobile.eris.R;
import com.mobile.eris.activity.MainActivity;

public class GridFragment extends Fragment {
    public int columnMode;
    public MessageListLoader adapter;
    public ViewGroup container;
    public View rootView = null;
    public GridView gridView = null;
    public FloatingActionButton fab;
    public MainActivity activity;
    public boolean pendingRefresh = false;

    /**
     * Does nothing until onCreateView has found the grid; the adapter is created on the first call
     * with columnMode and reused afterwards, then prepared and reset to page 0 before its first
     * page is reloaded.
     */
    public void refreshList() {
        if (gridView != null) {
            try {
                // The create button is hidden on every refresh and shown again only for column
                // mode 5.
                if (rootView != null && (fab != null)) {
                    fab.setVisibility(View.GONE);
                    if (this.columnMode == 5) {
                        fab.setVisibility(View.VISIBLE);
                    }
                }
                if (this.adapter == null) {
                    adapter = new MessageListLoader(gridView, columnMode);
                }
                MessageListLoader adapter = this.adapter;
                adapter.prepare();
                adapter.loadPage(0);
                int tabType = adapter.tabType;
                // Message tabs reload with "msglist" and the people tab with "friendlist", both
                // keyed by the tab type as text; any other tab type stops after loadPage.
                if (tabType == 0 || tabType == 1 || tabType == 2 || tabType == MessageListLoader.TAB_DATED || tabType == 5) {
                    adapter.reloadFirstPage("msglist", String.valueOf(tabType), null);
                    return;
                }
                if (tabType == MessageListLoader.TAB_PEOPLE) {
                    adapter.reloadFirstPage("friendlist", String.valueOf(tabType), null);
                    return;
                }
            } catch (Throwable e) {
                CrashReporter.instance.logError(e, true);
            }
        }
    }

    @Override
    public View onCreateView(final LayoutInflater lyt, ViewGroup grpView, Bundle savedInstanceState) {
        try {
            // rootView is built once per fragment instance and later calls return the cached view;
            // if inflation throws before rootView is assigned, the method returns null.
            if (rootView == null) {
                activity = (MainActivity) TaskHandler.getInstance().context;
                int mode = this.columnMode;
                if (mode != 0 && mode != 1 && mode != 2 && mode != MessageListLoader.TAB_DATED && mode != 5) {
                    rootView = lyt.inflate(R.layout.feed_fragment, grpView, false);
                    gridView = (GridView) rootView.findViewById(R.id.feed_fragment_list);
                } else {
                    rootView = lyt.inflate(R.layout.feed_flip, grpView, false);
                    gridView = (GridView) rootView.findViewById(R.id.status_flip_gridview);
                    container = activity.findViewById(R.id.main_panel);
                    // The main panel stays invisible until the task posted to it runs, and its
                    // divider is hidden for these tabs.
                    container.setVisibility(View.INVISIBLE);
                    container.post(new TaskRunnable(this, 13));
                    fab = (FloatingActionButton) container.findViewById(R.id.main_panel_create_new);
                    fab.setOnClickListener(new ClickHandler2(this, 2));
                    container.findViewById(R.id.main_panel_divider).setVisibility(View.GONE);
                    rootView.addOnAttachStateChangeListener(new AttachListener(this, 0));
                }
            }
        } catch (Throwable e) {
            CrashReporter.instance.logError(e, true);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        if (pendingRefresh) {
            refreshList();
            pendingRefresh = false;
        }
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        if (visible) {
            if (rootView != null) {
                refreshList();
                return;
            }
            pendingRefresh = true;
        }
    }
}
