package app.ui;

import android.view.View;
import android.widget.AbsListView;

import app.deviceinfo.CrashReporter;

/**
 * Scrolling of the sticker panel's grids, as the GIF picker does with its media panel: scrolling
 * down the grid slides the sticker group bar out, scrolling back up slides it in again
 * (StickerPanel.setLayoutVisibility).
 */
public final class GridScrollListener implements AbsListView.OnScrollListener {
    public final StickerPanel stickerPanel;
    public final View panel;
    public int lastFirstVisible = -1;

    public GridScrollListener(StickerPanel stickerPanel, View panel) {
        this.stickerPanel = stickerPanel;
        this.panel = panel;
    }

    @Override
    public final void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        try {
            // The first call only records where the grid starts.
            if (this.lastFirstVisible >= 0 && firstVisibleItem != this.lastFirstVisible) {
                StickerPanel.setLayoutVisibility(this.panel, view, firstVisibleItem > this.lastFirstVisible ? View.GONE : View.VISIBLE);
            }
            this.lastFirstVisible = firstVisibleItem;
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }
}
