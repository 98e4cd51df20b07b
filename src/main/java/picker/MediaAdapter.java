/*
 * Supplies the picker grid from an array of Media items. Each cell's animated image loads through
 * the app ImageLoader, and the cell is tagged with its Media. GifPickerController creates the
 * adapter on the first result, replaces items for a new first page and calls appendMedia for later
 * pages. saveRecent keeps a newest-first list of chosen items trimmed to 100, kept separately
 * depending on whether the top activity is a live broadcast screen, and writes it to the cache.
 */
package picker;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.LocationCache;
import app.deviceinfo.SyncManager;
import app.gifts.PurchaseCallback;
import app.media2.ClickHandler2;
import app.storage.ImageLoader;
import app.ui4.ActivityTracker;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.giphy.sdk.core.models.Image;
import com.giphy.sdk.core.models.Media;
import com.mobile.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.model.MediaHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

public final class MediaAdapter
extends RecyclerView.Adapter {
    public BaseActivity activity;
    public GifPickerController controller;
    /**
     * Pixel width of each image; -1 until GifPickerController sets it to a third of the screen
     * width.
     */
    public int cellWidth;
    public MainActivity mainActivity;
    public Media[] items;
    /**
     * Set by the first MediaViewHolder so that only one holder posts its UiTaskRunnable.
     */
    public boolean sizeMeasured;

    public MediaAdapter() {
        this.cellWidth = -1;
        this.sizeMeasured = false;
    }

    /**
     * Does nothing until the SyncManager reports ready; a missing holder or list is created empty.
     */
    public static void saveRecent(MediaAdapter adapter, Media media) {
        SyncManager syncManager = SyncManager.getInstance();
        boolean bl = ActivityTracker.getTopActivity() instanceof LiveVideoBroadcastActivity;
        String string = bl ? "L" : "C";
        try {
            if (!syncManager.isReady()) {
                return;
            }
            MediaHolder holder = syncManager.getGiphyMedia(string);
            if (holder == null) {
                holder = new MediaHolder(0);
            }
            if (holder.getMedia() == null) {
                holder.setMedia(new ArrayList<>());
            }
            // move an already stored item to the front instead of keeping a duplicate
            if (holder.getMedia().size() > 0) {
                Iterator iterator = holder.getMedia().iterator();
                while (iterator.hasNext()) {
                    Media media2 = (Media)iterator.next();
                    if (media2.getId() == null || !media2.getId().equals(media.getId())) continue;
                    iterator.remove();
                }
            }
            holder.getMedia().add(0, media);
            // With 100 stored and a new item added, the size reaches 101 and the last, oldest
            // entry is dropped.
            if (holder.getMedia().size() > 100) {
                holder.getMedia().remove(holder.getMedia().size() - 1);
            }
            // Readiness is checked again before the list is written to the cache under a key built
            // from the same top-activity kind.
            if (syncManager.isReady()) {
                String key = "giphymedia_".concat(string);
                PurchaseCallback callback = new PurchaseCallback(10);
                LocationCache.writeCache(key, holder, callback);
            }
        }
        catch (Exception exception) {
            CrashReporter.instance.logError(exception, true);
        }
    }

    /**
     * Builds a new array from the old items followed by the non-null new ones, then trims it to
     * the filled length. For example, 100 existing items and 100 new ones with 2 nulls give 198
     * items.
     */
    public final void appendMedia(Media[] mediaArray) {
        try {
            if (this.items == null) {
                this.items = new Media[0];
            }
            Media[] existing = this.items;
            Media[] merged = new Media[existing.length + mediaArray.length];
            int n = 0;
            int k = 0;
            int existingCount = existing.length;
            int count = 0;
            while (k < existingCount) {
                merged[count] = existing[k];
                ++count;
                ++k;
            }
            k = mediaArray.length;
            while (n < k) {
                Media media = mediaArray[n];
                if (media != null) {
                    merged[count] = media;
                    ++count;
                }
                ++n;
            }
            this.items = Arrays.copyOf(merged, count);
            this.notifyDataSetChanged();
        }
        catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Uses the fixed-width-small rendition when it has a gif URL, otherwise the fixed-width one.
     */
    public final void bindMedia(MediaViewHolder holder) {
        try {
            Image image;
            Media media = holder.media;
            if (!AppUtils.isEmpty(media.getImages().getFixedWidthSmall().getGifUrl())) {
                image = media.getImages().getFixedWidthSmall();
                media.getImages().getFixedWidthSmallStill();
            } else {
                image = media.getImages().getFixedWidth();
                media.getImages().getFixedWidthStill();
            }
            ((ImageLoader)MainActivity.appState.imageLoader).loadImage(image.getGifUrl(), holder.imageView);
            holder.itemView.setTag(media);
            holder.itemView.setOnClickListener(new ClickHandler2(this, 24));
        }
        catch (Exception exception) {
            CrashReporter.instance.logError(exception, true);
        }
    }

    @Override
    public final int getItemCount() {
        boolean bl = this.items != null;
        if (bl) {
            return this.items.length;
        }
        return 0;
    }

    /**
     * Ids are positions, so they do not follow an item when the array is replaced.
     */
    @Override
    public final long getItemId(int n) {
        return n;
    }

    /**
     * Each position is its own view type, so RecyclerView reuses a holder only for the same
     * position.
     */
    @Override
    public final int getItemViewType(int n) {
        return n;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int n) {
        try {
            MediaViewHolder holder = (MediaViewHolder)viewHolder;
            // A position past the end of the array binds a null media.
            holder.media = this.items != null && n < this.items.length ? this.items[n] : null;
            this.bindMedia(holder);
        }
        catch (Exception exception) {
            CrashReporter.instance.logError(exception, true);
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int n) {
        return new MediaViewHolder(this, LayoutInflater.from(this.activity).inflate(R.layout.media_item, viewGroup, false));
    }
}
