/*
 * Hides or shows the media panel according to scroll direction, asks for the next page near the
 * end of the loaded items, and hides the keyboard whenever the scroll state changes.
 */
package picker;

import app.deviceinfo.CrashReporter;

import android.view.inputmethod.InputMethodManager;

import androidx.recyclerview.widget.RecyclerView;

public final class ScrollListener extends RecyclerView.OnScrollListener {
    public final GifPickerController controller;
    /**
     * Vertical scroll in one event must pass 20 px: dy > 20 hides the panel, dy < -20 shows it.
     */
    public final int threshold = 20;

    public ScrollListener(GifPickerController controller) {
        super();
        this.controller = controller;
    }

    @Override
    public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        try {
            super.onScrolled(recyclerView, dx, dy);
        }
        catch (Exception e) {
            CrashReporter.instance.logError(e, true);
            return;
        }
        int stopPosition = this.threshold;
        try {
            if (dy > stopPosition) {
                this.controller.animateBar(recyclerView, 8);
            }
            if (dy < -stopPosition) {
                this.controller.animateBar(recyclerView, 0);
            }
            int[] positionArray = this.controller.layoutManager.findLastVisibleItemPositions(null);
            // findLastVisibleItemPositions returns one position per span, and only the first is
            // compared. At offset 0 the mark is 95, so with at least 100 items loaded a position
            // above 95 calls loadMore; at offset 1 the mark becomes 195.
            int NEXT_PAGE_POSITION = (this.controller.offset + 1) * 100 - 5;
            // request the next page when the last visible item is close to the end of the loaded pages
            if (this.controller.adapter.getItemCount() >= 100 && positionArray[0] > NEXT_PAGE_POSITION) {
                GifPickerController.loadMore(this.controller);
            }
        }
        catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    @Override
    public final void onScrollStateChanged(RecyclerView recyclerView, int atParam) {
        super.onScrollStateChanged(recyclerView, atParam);
        // The keyboard is hidden only once openSearch has set the search field.
        if (this.controller.searchInput != null) {
            ((InputMethodManager)this.controller.activity.getSystemService("input_method")).hideSoftInputFromWindow(this.controller.searchInput.getWindowToken(), 0);
        }
    }
}
