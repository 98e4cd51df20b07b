/*
 * Restarts paging from the first page on pull to refresh. It resets the owner's page number and
 * its scroll listener's counters before asking the owner for page 0.
 */
package app.ui4;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.deviceinfo.CrashReporter;

public final class SwipeRefreshHandler implements SwipeRefreshLayout.OnRefreshListener {
    public final GridPager owner;
    public final SwipeRefreshLayout refreshLayout;

    public SwipeRefreshHandler(GridPager owner, SwipeRefreshLayout refreshLayout) {
        this.owner = owner;
        this.refreshLayout = refreshLayout;
    }

    @Override
    public final void onRefresh() {
        GridPager owner = this.owner;
        try {
            PagingScrollListener scrollListener = owner.scrollListener;
            scrollListener.loadPending = false;
            scrollListener.pageIndex = 0;
            owner.pageNumber = 0;
            owner.loadPage(0);
            // The spinner stops as soon as loadPage returns; if any step throws, the error is
            // logged and this call is skipped.
            refreshLayout.setRefreshing(false);
        } catch (Throwable e) {
            CrashReporter.instance.logError(e, true);
        }
    }
}
