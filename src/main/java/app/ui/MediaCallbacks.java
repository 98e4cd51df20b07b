/*
 * Serves as one callback object for several unrelated listener interfaces; each method casts
 * source to the type its caller supplied and reads count as its own parameter. A picked wallpaper
 * bitmap is scaled, saved as a JPEG temp file and appended as an rs_ entry to the wallpaper
 * setting. That bumps the WallpaperManager counter until count images have arrived. Other paths
 * create particles from a random bitmap in a list, move and draw tiles on a grid, advance a story
 * progress view, launch a media picker and forward an overlay result. mode is read only by
 * toString.
 */
package app.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;

import app.bubble.Renderer;
import app.callback.FileChooser;
import app.callback.ImageLoader;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.game2.MovingTile;
import app.game2.TileCell;
import app.levels.SelectionListener;
import app.particles.Particle;
import app.particles.ParticleFactory;
import app.ui2.FadeContainer;
import app.streaming.mux.TaskHandler;
import app.ui3.JBlockView;
import app.ui3.OverlayItem;
import app.ui3.QueueCallback;
import com.mobile.eris.activity.ActivityCallbacks;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.activity.UMediaPickerActivity;
import com.mobile.eris.activity.WallpaperActivity;
import com.mobile.eris.activity.WallpaperCallbacks;
import com.mobile.eris.custom.BitmapCallback;
import com.mobile.eris.model.Member;
import com.mobile.eris.story.StoriesProgressView;
import v1.ChunkHeader;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public final class MediaCallbacks implements BitmapCallback, QueueCallback, ActivityCallbacks,
        SelectionListener, ParticleFactory {

    /**
     * Set to 2 by the pool constructor, otherwise whatever the caller passes; only toString
     * branches on it.
     */
    public final int mode;
    public final Object source;
    /**
     * Per-callback number: the expected image total in onBitmapReady, the random bound in create,
     * the forward/back threshold in onItemChanged, the picker argument in onAction, and the result
     * code passed on in accept.
     */
    public int count;

    public MediaCallbacks(Object source, int count, int mode) {
        this.mode = mode;
        this.source = source;
        this.count = count;
    }

    /**
     * Allocates an empty Object array of poolSize slots as source; count stays 0, and a size of
     * zero or less is rejected with IllegalArgumentException.
     */
    public MediaCallbacks(int poolSize) {
        this.mode = 2;
        if (poolSize > 0) {
            source = new Object[poolSize];
        } else {
            throw new IllegalArgumentException("The max pool size must be > 0");
        }
    }

    @Override
    public String toString() {
        switch (mode) {
            case 7:
                // Mode 7 prints source as a chunk header and count as its stream id; every other
                // mode uses the Object form.
                return "BasicHeader chunkType: " + (ChunkHeader) source + ", chunkStreamId: " + count;
            default:
                return super.toString();
        }
    }

    public void advanceStory() {
        StoriesProgressView view = (StoriesProgressView) source;
        int index;
        try {
            // Example: current 2 with three segments gives index 3, which is above the last index
            // 2, so nothing fades in after the final segment.
            index = view.current + 1;
            if (index <= view.segments.size() - 1) {
                ((FadeContainer) view.segments.get(index)).fadeIn();
            }
        } catch (Exception ex) {
            CrashReporter.instance.logError(ex, true);
        }
    }

    @Override
    public Particle create(Random random) {
        // count bounds the pick, so it must be positive and no larger than the list size; with
        // count 3 the index is 0, 1 or 2.
        int pos = random.nextInt(count);
        Bitmap bitmap = (Bitmap) ((ArrayList) source).get(pos);
        return new Particle(bitmap);
    }

    @Override
    public void onItemChanged(Renderer renderer, boolean refreshGrid) {
        HashMap<TileCell, List<MovingTile>> grid = (HashMap<TileCell, List<MovingTile>>) source;
        // A grid refresh request skips the whole pass.
        if(refreshGrid)return;
        try {
            // HashMap iteration order is unspecified, so which cells fall within the six handled
            // per call does not follow insertion order.
            Iterator<TileCell> cells = grid.keySet().iterator();
            int processed = 0;
            // At most six cells are moved per call
            do {
                if (!cells.hasNext()) {
                    return;
                }
                TileCell cell = cells.next();
                for (MovingTile tile : grid.get(cell)) {
                    // Cells past column 0 move forward while count is below 7 and move back from 7
                    // upward; cells at column 0 or below always move forward.
                    if (cell.column > 0) {
                        if (count < 7) {
                            tile.moveForward();
                        } else {
                            tile.moveBack();
                        }
                    } else {
                        tile.moveForward();
                    }
                    // Each tile is drawn at its bounds right after it moves, with no paint.
                    renderer.drawBitmap(tile.bitmap, tile.bounds, null);
                }
            } while (++processed <= 5);
        } catch (Exception ex) {
            CrashReporter.instance.logError(ex, true);
        }
    }

    @Override
    public void onBitmapReady(Bitmap bitmap) {
        WallpaperManager manager = (WallpaperManager) source;
        try {
            Point screenSize = AppUtils.getScreenSize(manager.wallpaperActivity);
            // maxDim is the larger screen dimension and is never negative; a 1080 by 2400 screen
            // gives 2400.
            int maxDim = screenSize.x > 0 ? screenSize.x : 0;
            if (maxDim < screenSize.y) {
                maxDim = screenSize.y;
            }
            bitmap = ImageLoader.getInstance().scaleToFit(bitmap, maxDim, true, true);
            FileChooser chooser = FileChooser.INSTANCE;
            File temp = FileChooser.createTempFile((MainActivity) TaskHandler.getInstance().context, "tempFile");
            // The temp file is stored on the shared FileChooser singleton, so each ready bitmap
            // replaces the previous file reference there.
            chooser.tempFile = temp;
            FileOutputStream fos = new FileOutputStream(temp);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            } finally {
                // The finally closes the stream even when compress throws.
                fos.close();
            }
            // The rs_ prefix marks a downloaded wallpaper: WallpaperManager.loadWallpapers drops
            // these entries before a new batch, and applyBackground strips the three-character
            // prefix to get the path.
            String path = "rs_" + temp.getAbsolutePath();
            String existing = ((app.storage.ImageLoader) MainActivity.appState.settingsManager)
                    .getSetting("WALL_PAPER_ITEMS_PREFIX_ac");
            if (existing != null) {
                existing = existing + path + ",";
            } else {
                existing = path + ",";
            }
            ((app.storage.ImageLoader) MainActivity.appState.settingsManager)
                    .putSetting("WALL_PAPER_ITEMS_PREFIX_ac", existing);
            // The shared counter is reset to 0 by loadWallpapers and grows only after the file is
            // written and the setting saved; once it reaches count, the wallpaper list is
            // refreshed and the progress bar hidden.
            manager.count++;
            if (manager.count >= count) {
                WallpaperCallbacks callbacks = manager.listener;
                if (callbacks != null) {
                    WallpaperActivity wa = callbacks.activity;
                    try {
                        wa.refreshWallpapers();
                        wa.hideProgressBar();
                    } catch (Throwable th) {
                        CrashReporter.instance.logError(th, true);
                    }
                }
            }
        } catch (Throwable t) {
            CrashReporter.instance.logError(t, true);
        }
    }

    @Override
    public void onReset() {
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onAction() {
        try {
            UMediaPickerActivity activity = (UMediaPickerActivity) source;
            // Multiple selection is allowed only when the activity's selectionMode is 1; the
            // picker result comes back under request code 26.
            boolean allowMultipleSelection = activity.settings.selectionMode == 1;
            Intent intent = FileChooser.createPickerIntent(count, allowMultipleSelection);
            activity.startActivityForResult(intent, 26);
        } catch (Throwable t) {
            CrashReporter.instance.logError(t, true);
        }
    }

    @Override
    public void accept(OverlayItem v) {
        Member model = v.model;
        // Passes count through unchanged as the first argument of onResult.
        HashMap entry = v.extras;
        ((JBlockView) source).onResult(count, model, entry);
    }
}
