/*
 * Drives paging and the floating banner from grid scroll events. Each onScroll compares the item
 * count with pageIndex pages of 50 to decide whether another page is due, and calls the owner's
 * loadPage when the user reaches the relevant edge. For a ScrollGridView it then tracks the scroll
 * direction and slides the shared GridPager banner in or out. GridPager.resetPaging clears
 * pageIndex and loadPending.
 */
package app.ui4;

import android.view.View;
import android.widget.AbsListView;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;

import com.mobile.eris.custom.ScrollGridView;
import com.mobile.eris.custom.ViewAnimatorBuilder;

public final class PagingScrollListener implements AbsListView.OnScrollListener {
    public final boolean isMainPackage;   // com.mobile.android.eris
    public final boolean isPagedAdapter;  // loads the next page when scrolled near the top
    public final GridPager owner;
    public int pageIndex;
    public boolean loadPending;
    /**
     * When positive, this replaces totalCount as the item count used for the paging threshold.
     */
    public int pendingScrollOffset;
    public int scrollOffset;
    public int lastScrollOffset;
    public boolean scrollingDown;

    public PagingScrollListener(GridPager pager, boolean paged, boolean mainApp) {
        owner = pager;
        isMainPackage = mainApp;
        pageIndex = 0;
        loadPending = false;
        pendingScrollOffset = 0;
        lastScrollOffset = 0;
        scrollingDown = true;
        isPagedAdapter = paged;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        owner.onScrollState(scrollState);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisible, int visibleCount, int totalCount) {
        if (pendingScrollOffset > 0) {
            scrollOffset = pendingScrollOffset;
        } else {
            scrollOffset = totalCount;
        }

        // With pageIndex 0 and 50 items, the threshold is 0 and 50 - 0 reaches 50, so a load is
        // pending. After page 1 brings the count to 100, 100 - 50 = 50 again, but only 80 items
        // gives 30 and stops loading. A count exactly equal to the threshold leaves loadPending
        // unchanged.
        int threshold = pageIndex * 50;

        // A count below the threshold, as after a refresh with fewer items, restarts paging from
        // zero.
        if (scrollOffset < threshold) {
            loadPending = false;
            pageIndex = 0;
        }

        if (scrollOffset > threshold) {
            loadPending = (scrollOffset - threshold) >= 50;
        }

        if (!isPagedAdapter) {
            // Loads once the last visible row is within 5 of the end; abs keeps the bound
            // non-negative for lists of fewer than 5 items.
            if (loadPending && firstVisible + visibleCount >= Math.abs(totalCount - 5)) {
                pageIndex++;
                try {
                    owner.loadPage(pageIndex);
                } catch (Throwable e) {
                    CrashReporter.instance.logError(e, true);
                }
                loadPending = false;
            }
        } else {
            // Paged mode instead loads when one of the first six rows is visible and at least 50
            // items exist.
            if (loadPending && firstVisible <= 5 && totalCount >= 50) {
                pageIndex++;
                try {
                    owner.loadPage(pageIndex);
                } catch (Throwable e) {
                    CrashReporter.instance.logError(e, true);
                }
                loadPending = false;
            }
        }

        if (view instanceof ScrollGridView) {
            ScrollGridView grid = (ScrollGridView) view;
            if (grid.getChildCount() > 0) {
                int currentOffset = grid.computeVerticalScrollOffset();
                if (currentOffset != lastScrollOffset) {
                    // This is true when the offset decreased, and it changes only when the offset
                    // actually moves.
                    scrollingDown = (currentOffset - lastScrollOffset) <= 0;
                    lastScrollOffset = currentOffset;
                }
                updateBannerVisibility(scrollingDown);
            }
        }

        owner.onScrolled(firstVisible, firstVisible + visibleCount);
    }

    private void updateBannerVisibility(boolean isScrollingDown) {
        if (isMainPackage) return; // the banner is not toggled in the main package

        try {
            if (GridPager.floatingView == null || GridPager.isAnimating) return;

            if (isScrollingDown) {
                if (GridPager.floatingView.getVisibility() == View.GONE) {
                    GridPager.floatingView.setVisibility(View.VISIBLE);
                    float targetY = GridPager.computeBannerY(GridPager.floatingView);
                    GridPager.isAnimating = true;
                    ViewAnimatorBuilder animator = new ViewAnimatorBuilder(GridPager.floatingView);
                    animator.putPropertyValue(View.Y, targetY);
                    animator.addListener(new VisibilityAnimatorListener(0));
                    animator.setDuration(400L);
                    animator.start();
                }
            } else {
                if (GridPager.floatingView.getVisibility() == View.VISIBLE) {
                    GridPager.isAnimating = true;
                    // The Y is captured before the slide starts, so the cached top records the
                    // on-screen position rather than the off-screen target.
                    GridPager.captureBannerY();
                    ViewAnimatorBuilder animator = new ViewAnimatorBuilder(GridPager.floatingView);
                    float hiddenY = (float) AppUtils.getDisplaySize(GridPager.floatingView.getContext()).y;
                    animator.putPropertyValue(View.Y, hiddenY);
                    animator.addListener(new VisibilityAnimatorListener(1));
                    animator.setDuration(400L);
                    animator.start();
                }
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }
}
