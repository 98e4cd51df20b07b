/*
 * Samples evenly spaced video frames into square tile bitmaps for a TileView and posts the result
 * through a Handler. run is the entry point: an AtomicBoolean lets only the first call go on, it
 * clears TaskScheduler's per-thread slot, then extractFrames reads the clip with
 * MediaMetadataRetriever, fills a LongSparseArray keyed 0 to n-1 and releases the retriever. A
 * kind-0 UiTaskRunnable then installs that array on the view. TaskScheduler reads delay and sets
 * queued before running the task.
 */
package app.tiles;

import app.deviceinfo.CrashReporter;
import android.os.Handler;
import app.ui3.TaskHandler;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.util.LongSparseArray;

import com.mobile.eris.umedia.video.frame.TileView;

import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

public final class FrameExtractTask implements Runnable {
    public long delay;
    public Future future;
    public boolean queued;
    public final AtomicBoolean started;
    public final TileView tileView;

    public FrameExtractTask(TileView tileView) {
        this.tileView = tileView;
        this.started = new AtomicBoolean();
    }

    public final void extractFrames() {
        TileView tileView = this.tileView;
        try {
            LongSparseArray longSparseArray = new LongSparseArray();
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            try {
            mediaMetadataRetriever.setDataSource(tileView.getContext(), tileView.uri);
            long durationMs = Integer.parseInt(mediaMetadataRetriever.extractMetadata(9));
            int tileSize = tileView.tileSize;
            // One tile per tileSize pixels of width, rounded up: totalWidth 1050 and tileSize 100
            // give 11 tiles. A width of 0 gives 0 tiles, so the loop is skipped and an empty array
            // is posted.
            int tileCount = (int) Math.ceil((float) tileView.totalWidth / tileSize);
            // Time between sampled frames, in microseconds
            long frameInterval = (long) Math.ceil((float) durationMs / tileCount) * 1000;
            Bitmap scaledBitmap = null;
            int index = 0;
            for (int i = 0; i < tileCount; i++) {
                // Example: a 5000 ms clip with 10 tiles gives an interval of 500000 µs, so frames
                // are taken at 0, 0.5 s and so on up to 4.5 s.
                long frameTime = i * frameInterval;
                try {
                    // If a grab or scale fails, scaledBitmap keeps the previous tile's bitmap, or
                    // null on the first tile. That value is still stored under this index.
                    scaledBitmap = mediaMetadataRetriever.getFrameAtTime(frameTime, 2);
                    scaledBitmap = Bitmap.createScaledBitmap(scaledBitmap, tileSize, tileSize, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                int nextIndex = index + 1;
                longSparseArray.put(index, scaledBitmap);
                index = nextIndex;
            }
            } finally {
                // In finally so the retriever is released even when setDataSource or parsing the
                // metadata throws.
                mediaMetadataRetriever.release();
            }
            TaskHandler taskHandler = new TaskHandler();
            ((Handler) taskHandler.target).postDelayed(new UiTaskRunnable(tileView, longSparseArray, 0), 0L);
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    public final void onFinished() {
    }

    @Override // java.lang.Runnable
    public final void run() {
        // getAndSet makes any second run of the same task return at once.
        if (this.started.getAndSet(true)) {
            return;
        }
        try {
            TaskScheduler.currentTask.set(null);
            extractFrames();
        } finally {
            onFinished();
        }
    }
}
