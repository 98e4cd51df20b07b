/*
 * Runnable bound to a StoryPlayer with two modes. Mode 0 shows the current item's preview. It
 * reloads the image only when the player was paused or the view's tag differs from the item's
 * cacheKey, and it loads item.url through ImageLoader with a preview key and callbacks. If there
 * is no reload, no URL, or any exception, it calls onItemReady directly. Any other mode makes the
 * progress view visible.
 */
package app.audiomix;

import android.view.View;

import app.deviceinfo.CrashReporter;

import app.ui3.CallbackHandler;
import app.ui3.TaskHandler;

import app.callback.ImageLoader;

import com.mobile.eris.custom.ImageViewObserver;

public final class ViewUpdater implements Runnable {
    public final int mode;
    public final StoryPlayer owner;

    public ViewUpdater(StoryPlayer owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                StoryPlayer owner = this.owner;
                try {
                    MediaItemInfo item = (MediaItemInfo) owner.items.get(owner.currentIndex);
                    Long cachedKey = (Long) owner.imageObserver.getTag(2131364699);
                    // For example, a tag of 42 with an item cacheKey of 42 and no pause skips the
                    // reload.
                    if (owner.wasPaused || cachedKey == null || !cachedKey.equals(item.cacheKey)) {
                        // The listened flag is cleared before a new change listener is attached
                        // for this item.
                        owner.imageObserver.setListened(false);
                        if (item.url != null) {
                            owner.imageObserver.setImageChangeListener(new TaskHandler(this, 9, item, false));
                            ImageLoader loader = ImageLoader.getInstance();
                            ImageViewObserver view = owner.imageObserver;
                            String url = item.url;
                            boolean cached = item.cached;
                            loader.load2(view, url, StoryPlayer.previewKey(item.cacheKey, cached), new CallbackHandler(this, 11));
                            return;
                        }
                        owner.onItemReady();
                        return;
                    }
                    owner.onItemReady();
                    return;
                } catch (Exception ex) {
                    // onItemReady is still called when the preview fails, so the player moves on
                    // and the error is only logged.
                    owner.onItemReady();
                    CrashReporter.instance.logError(ex, true);
                    return;
                }
            default:
                try {
                    this.owner.progressView.setVisibility(View.VISIBLE);
                    return;
                } catch (Exception ex) {
                    CrashReporter.instance.logError(ex, true);
                    return;
                }
        }
    }
}
