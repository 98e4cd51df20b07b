/*
 * Drives playback of a story's items. Entries flagged cached are queued into one ExoPlayer
 * playlist and played in order; the other entries are timed by a ProgressTimer. onItemReady sizes
 * the player view to the image bounds, builds or reuses the player through preparePlayer and
 * reloadPlaylist, starts a background prefetch, and calls showCurrentItem, which starts the timer
 * or seeks the player and syncs the host story screen. advanceItem, pausePlayback and
 * resumePlayback move currentIndex and state between the STATE_ values, and scheduleUiUpdate
 * throttles updates posted to the UI thread. The static SimpleCache, shared by every instance,
 * backs network media and cacheToFile, and releasePlayers frees it along with the player and
 * executor.
 */
package app.audiomix;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.DateUtils;
import app.deviceinfo.SceneController;

import app.ui2.StoryPageAdapter;
import app.ui2.StoryViewController;
import app.ui2.TaskCallback;

import app.ui3.ActionRunnable3;
import app.ui3.IndexUtils;

import app.streaming.mux.TaskHandler;

import app.storage.ImageLoader;

import media.edit.EditJob;
import media.edit.MarkupApplyTask;

import app.media2.CameraRecorder;

import app.extractor.ExtractorSupplier;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLivePlaybackSpeedControl;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.FileDataSource;
import com.google.android.exoplayer2.upstream.cache.CacheDataSink;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.CacheWriter;
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.mobile.eris.activity.StoryActionClickListener;
import com.mobile.eris.activity.StoryActivity;
import com.mobile.eris.activity.StoryActivityCallback;
import com.mobile.eris.activity.StoryLoadCallback;
import com.mobile.eris.custom.ImageViewObserver;
import com.mobile.eris.custom.circleprogress.CircleProgressView;
import com.mobile.eris.model.ItemRecord;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.ui4.LoadCallback;
import app.ui4.AppSession;
import app.ui4.PrefsHolder;

/**
 * Renders the body of a story. Handles image fitting, inline video playback
 * backed by ExoPlayer, and a plain progress-timer fallback for static items.
 */
public final class StoryPlayer {

    /**
     * Values held in state: pausePlayback picks STATE_PAUSED_USER or STATE_PAUSED_TIMER from its
     * flag, and hideProgress schedules its delayed hide only in STATE_PLAYING.
     */
    public static final int STATE_IDLE = 0;
    public static final int STATE_PLAYING = 1;
    public static final int STATE_PAUSED_TIMER = 2;
    public static final int STATE_PAUSED_USER = 3;
    /**
     * Holds PlayerComponents; preparePlayer adds a single entry, and every index into it wraps
     * with a bound of 1.
     */
    public ArrayList players;
    public com.mobile.eris.activity.BaseActivity activity;
    public ImageViewObserver imageObserver;
    public StyledPlayerView playerView;
    public CircleProgressView progressView;
    public StoryLoadCallback listener;
    public Handler handler;
    public ProgressTimer timer;
    public boolean prepared;
    /**
     * Byte count used as a prefix length: cacheToFile requests only this many bytes in preview
     * mode, and prefetchNext submits work only while fewer bytes than this are cached.
     */
    public int cacheLength;
    /**
     * Set when scheduleUiUpdate accepts a request and cleared in showCurrentItem; while it is
     * true, further requests within 2000 ms are dropped.
     */
    public boolean preparing;
    /**
     * Set by onPlaybackEnded. While it is set, resumePlayback refuses unless the player is playing
     * or the timer is running. It is cleared by scheduleUiUpdate and by a forced
     * showPlayerIfReady.
     */
    public boolean ended;
    /**
     * Set after showPlayerIfReady seeks past a finished clip, and cleared when that method
     * force-shows the player.
     */
    public boolean seeking;
    /**
     * Index into items; advanceItem can step it one past the end but then clamps it back to the
     * last entry.
     */
    public int currentIndex;
    public int state;
    public boolean wasPaused;
    /**
     * Set by startPlayback; showCurrentItem starts a cached entry only when this is true.
     */
    public boolean resumeRequested;
    /**
     * Time of the last accepted scheduleUiUpdate, unboxed in that method's subtraction, so it must
     * be non-null before the first call.
     */
    public Long lastTimeMs;
    /**
     * Passed to every DefaultHttpDataSource.Factory built here, both for playback and for
     * cacheToFile.
     */
    public int readTimeoutMs;
    /**
     * Index into players used by currentPlayer; onItemReady resolves it to 0.
     */
    public int playerIndex;
    public PlayerLauncher progressTask;
    /**
     * Posted by hideProgress for 1000 ms later and removed when an immediate hide is requested; it
     * is created lazily together with handler.
     */
    public ViewUpdater hideTask;
    /**
     * Shared by all instances. initCache creates it and releasePlayers releases and nulls it, so
     * code that needs it calls initCache first.
     */
    public static SimpleCache cache;
    /**
     * MediaItemInfo entries in display order. Entries with cached set are the ones added to the
     * player playlist, and type holds an entry's duration in milliseconds.
     */
    public ArrayList items;
    /**
     * Single-thread executor created lazily by prefetchNext and shut down by releasePlayers.
     */
    public ExecutorService executor;

    /**
     * Scales the bitmap to the parent's measured width and to a height of parentWidth ×
     * bitmapHeight / bitmapWidth, which keeps the bitmap's aspect ratio.
     */
    public static void fitBitmapToParent(ImageViewObserver view, Bitmap bitmap) {
        try {
            ViewGroup group = (ViewGroup) view.getParent();
            float scaleX = (float) bitmap.getWidth() / group.getMeasuredWidth();
            // ratio works out to (parentWidth / bitmapWidth) × (bitmapHeight / parentHeight).
            // Example: a 1000x500 bitmap in a 1080x1920 parent gives ratio 1.08 × 0.2604 =
            // 0.28125, so the height is 1920 × 0.28125 = 540.
            float ratio = (1.0f / scaleX) * ((float) bitmap.getHeight() / group.getMeasuredHeight());
            Bitmap scaled = Bitmap.createScaledBitmap(
                    bitmap,
                    group.getMeasuredWidth(),
                    Math.round(group.getMeasuredHeight() * ratio),
                    true);
            view.setListened(true);
            view.setImageBitmap(scaled);
        } catch (Exception e) {
            // Failures, for example a parent that is not a ViewGroup, are reported and the view
            // keeps its previous image.
            CrashReporter.instance.report(e, true);
        }
    }

    /**
     * Always hides the progress view at once. When the view has no tag, it then either posts
     * hideTask for 1000 ms later (withDelay while STATE_PLAYING) or removes a pending hideTask. A
     * tag, which updateHideState sets to "hide", skips both branches.
     */
    public static void hideProgress(StoryPlayer storyPlayer, boolean withDelay) {
        storyPlayer.progressView.setVisibility(View.GONE);
        if (storyPlayer.progressView.getTag() == null) {
            if (withDelay && storyPlayer.state == STATE_PLAYING) {
                // The handler and hideTask are created once as a pair and reused, so
                // removeCallbacks later targets the same runnable that was posted.
                if (storyPlayer.handler == null) {
                    storyPlayer.handler = new Handler();
                    storyPlayer.hideTask = new ViewUpdater(storyPlayer, 1);
                }
                storyPlayer.handler.postDelayed(storyPlayer.hideTask, 1000L);
            } else {
                storyPlayer.progressView.setVisibility(View.GONE);
                if (storyPlayer.handler != null) {
                    storyPlayer.handler.removeCallbacks(storyPlayer.hideTask);
                }
            }
        }
    }

    /**
     * Reads url through the shared cache under key. With an output file, it copies every byte into
     * that file and then calls callback.onSuccesfull. Without one, CacheWriter only fills the
     * cache. With preview set, only the first cacheLength bytes are requested. The static cache
     * must already exist through initCache. Any exception is reported, and the callback is then
     * not called.
     */
    public static void cacheToFile(StoryPlayer storyPlayer, String key, String url, File output, boolean preview,
            LoadCallback callback) {
        try {
            final String resourceUrl = url;
            final File outputFile = output;
            final String storageKey = key;
            final boolean byClip = preview;

            DefaultHttpDataSource.Factory factory =
                    new DefaultHttpDataSource.Factory();
            factory.setReadTimeoutMs(storyPlayer.readTimeoutMs);

            CacheDataSink.Factory sinkFactory = new CacheDataSink.Factory();
            sinkFactory.setCache(cache);
            // Cached data is split into fragments of 5242880 bytes (5 MiB).
            sinkFactory.setFragmentSize(5242880L);

            // With FLAG_IGNORE_CACHE_ON_ERROR, a cache read error
            // falls back to the network.
            CacheDataSource source = new CacheDataSource.Factory()
                    .setCache(cache)
                    .setCacheReadDataSourceFactory(new FileDataSource.Factory())
                    .setCacheWriteDataSinkFactory(sinkFactory)
                    .setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR)
                    .setUpstreamDataSourceFactory(factory)
                    .createDataSource();

            // The key, not the URL, names the cached content, so bytes written here are found by
            // any reader that uses the same key.
            DataSpec dataSpec = new DataSpec.Builder()
                    .setUri(Uri.parse(resourceUrl))
                    .setPosition(0L)
                    .setKey(storageKey)
                    .setPosition(0L)
                    .build();

            // Example: with cacheLength 1048576, the request covers bytes 0 to 1048575 only.
            if (byClip) {
                dataSpec = dataSpec.buildUpon().setLength((long) storyPlayer.cacheLength).build();
            }

            if (outputFile != null) {
                try {
                    source.open(dataSpec);
                    FileOutputStream stream = new FileOutputStream(outputFile);
                    try {
                        byte[] buffer = new byte[2048];
                        int count = 0;
                        // The loop ends when read signals end of input with -1; every other count
                        // is written out.
                        while (count != -1) {
                            int bytesRead = source.read(buffer, 0, 2048);
                            count = bytesRead;
                            if (bytesRead != -1) {
                                stream.write(buffer, 0, bytesRead);
                            }
                        }
                    } finally {
                        // The file stream is closed even if a read fails, and the data source is
                        // closed by the outer finally.
                        stream.close();
                    }
                    if (callback != null) {
                        callback.onSuccesfull(outputFile);
                    }
                } finally {
                    source.close();
                }
            } else {
                // With no output file, CacheWriter pulls the requested range into the cache
                // without copying it anywhere else.
                new CacheWriter(source, dataSpec, null, null).cache();
            }
        } catch (Exception ex) {
            CrashReporter.instance.report(ex, true);
        }
    }

    /**
     * Finds the cached entry that sits at the current playlist window. If there is one, it either
     * shows the player view at once (forceShow) or, once the current clip has reached its length,
     * seeks past it and advances to the next item.
     */
    public static void showPlayerIfReady(StoryPlayer storyPlayer, boolean forceShow, boolean swipedTab) {
        try {
            // Window index of the current entry: the zero-based ordinal of the last cached entry
            // at or before currentIndex, or -1 when there is none.
            int targetPlayback = storyPlayer.countVideosBeforeCurrent();
            MediaItemInfo targetItem = null;

            int cachedIndex = -1;
            // Picks the cached entry whose ordinal equals that window. Example: for items [video,
            // image, video], currentIndex 1 gives window 0 and targetItem items[0], and
            // currentIndex 2 gives window 1 and items[2]. With -1 nothing matches, so the method
            // does nothing.
            for (int i = 0; i < storyPlayer.items.size(); i++) {
                if (((MediaItemInfo) storyPlayer.items.get(i)).cached) {
                    cachedIndex++;
                    if (cachedIndex == targetPlayback) {
                        targetItem = (MediaItemInfo) storyPlayer.items.get(i);
                    }
                }
            }

            if (targetItem != null) {
                if (forceShow) {
                    storyPlayer.playerView.setVisibility(View.VISIBLE);
                    storyPlayer.ended = false;
                    storyPlayer.seeking = false;
                    if (swipedTab) {
                        storyPlayer.imageObserver.setVisibility(View.GONE);
                    }
                } else {
                    // wait until the current clip has played through its duration
                    if (storyPlayer.currentPlayer().player.getCurrentPosition() < (long) targetItem.type
                            && (storyPlayer.currentPlayer().player.getDuration() == C.TIME_UNSET
                            || storyPlayer.currentPlayer().player.getCurrentPosition()
                            < storyPlayer.currentPlayer().player.getDuration())) {
                        return;
                    }
                    try {
                        // Moves the window to the current entry's declared duration, pauses with
                        // STATE_PAUSED_USER, and advances with userInitiated false, so the hide
                        // tag is cleared rather than set.
                        storyPlayer.currentPlayer().player.seekTo(
                                targetPlayback,
                                (long) ((MediaItemInfo) storyPlayer.items.get(storyPlayer.currentIndex)).type);
                        storyPlayer.pausePlayback(true);
                        storyPlayer.advanceItem(false);
                    } catch (Exception ex) {
                        CrashReporter.instance.report(ex, true);
                    }
                    // Set even if the seek or the advance threw, because that exception is caught
                    // just above.
                    storyPlayer.seeking = true;
                }
            }
        } catch (Exception ex) {
            CrashReporter.instance.report(ex, true);
        }
    }

    /**
     * Wraps one edit job in a one-entry list. When IndexUtils.matches accepts 3 or 7 for the media
     * type, the entry is cached, with url from resultFile or else targetFile, uri from sourceFile,
     * and durationMs as type. Otherwise it is uncached, with url from resultFile or else
     * sourceFile and no type set.
     */
    public static ArrayList buildItems(EditJob item) {
        ArrayList result = new ArrayList();
        MediaItemInfo entry = new MediaItemInfo();
        if (IndexUtils.matches(3, item.mediaType) || IndexUtils.matches(7, item.mediaType)) {
            entry.cached = true;
            if (item.resultFile != null) {
                entry.url = item.resultFile.getAbsolutePath();
            } else {
                entry.url = item.targetFile.getAbsolutePath();
            }
            entry.uri = Uri.parse(item.sourceFile.getAbsolutePath());
            entry.type = item.durationMs;
        } else {
            entry.cached = false;
            if (item.resultFile != null) {
                entry.url = item.resultFile.getAbsolutePath();
            } else {
                entry.url = item.sourceFile.getAbsolutePath();
            }
        }
        result.add(entry);
        return result;
    }

    /**
     * Creates the playercache folder under the media root and opens the shared SimpleCache there
     * when none is open, evicting least-recently-used data above 1073741824 bytes (1 GiB). A call
     * made while a cache exists leaves it unchanged.
     */
    public static void initCache() {
        File dir = new File(CameraRecorder.getMediaRoot(), "/playercache/");
        if (!dir.exists()) {
            dir.mkdirs();
        }

        try {
            if (cache == null && SimpleCache.isCacheFolderLocked(dir) && cache != null) {
                cache.release();
                cache = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (cache == null) {
            cache = new SimpleCache(dir, new LeastRecentlyUsedCacheEvictor(1073741824L));
        }
    }

    /**
     * Records the media's full length in the player cache under its URI key, so partial caching
     * knows the content length before the download completes.
     */
    public final void insertFileSize(String key, long length) {
        // Errors, including a cache that has not been created yet, are reported rather than
        // thrown.
        try {
            com.google.android.exoplayer2.upstream.cache.ContentMetadataMutations mutations =
                    new com.google.android.exoplayer2.upstream.cache.ContentMetadataMutations();
            com.google.android.exoplayer2.upstream.cache.ContentMetadataMutations.setContentLength(mutations, length);
            cache.applyContentMetadataMutations(key, mutations);
        } catch (Exception ex) {
            CrashReporter.instance.report(ex, true);
        }
    }

    /**
     * Used by reloadPlaylist as each item's custom cache key and by prefetchNext for its
     * cached-byte check, so both address the same cache entries. A null id gives the suffix
     * "null".
     */
    public static String cacheKey(Long storyId) {
        return "file_cached_" + storyId;
    }

    /**
     * Folder size is converted to KB by integer division, then divided by 1024 while the value
     * exceeds 1024, and shown with at most one decimal. Example: 5000000 bytes gives 4882 KB, then
     * 4.77 MB, shown as "4.8 MB". 2000000000 bytes gives 1907.3 MB, then 1.86 GB, shown as "1.9
     * GB". Totals up to 1024 bytes show "0 KB".
     */
    public static String cacheSizeText() {
        File dir = new File(CameraRecorder.getMediaRoot(), "/playercache/");
        long total = dir.exists() ? AppUtils.getFolderSize(dir) : 0L;
        NumberFormat fmt = new DecimalFormat("###.#");
        float value = 0.0f;
        String unit = " KB";
        if (total > 1024L) {
            value = (float) (total / 1024L);
            if (value > 1024.0f) {
                value /= 1024.0f;
                if (value > 1024.0f) {
                    value /= 1024.0f;
                    unit = " GB";
                } else {
                    unit = " MB";
                }
            }
        }
        return String.valueOf(fmt.format(value) + unit);
    }

    /**
     * Gives a per-story preview key only when forWrite is set and the session profile has a
     * preview config; every other case returns null.
     */
    public static String previewKey(Long storyId, boolean forWrite) {
        if (!forWrite || AppSession.instance.userProfile.getPreviewConfig() == null) {
            return null;
        }
        return "story_video_preview_" + storyId;
    }

    /**
     * The returned Rect stores width and height in right and bottom, not edge coordinates;
     * onItemReady reads them as layout width and height. The drawable bounds are mapped through
     * the image matrix, so a 720x1280 drawable under a 1.5 scale gives 1080x1920.
     */
    public static Rect computeVideoRect(ImageViewObserver view) {
        RectF rect = new RectF();
        Drawable d = view.getDrawable();
        if (d != null) {
            Matrix matrix = view.getImageMatrix();
            matrix.mapRect(rect, new RectF(d.getBounds()));
        }

        // Only a mapped rect with positive right and bottom is used; without a drawable the rect
        // stays empty and the fallback below applies.
        if (rect.right > 0.0f && rect.bottom > 0.0f) {
            return new Rect(
                    Math.round(rect.left),
                    Math.round(rect.top),
                    Math.round(rect.right - rect.left),
                    Math.round(rect.bottom - rect.top));
        }

        // With no drawable bounds, this falls back to a 720x1280 frame scaled to the parent width.
        // Height is 1280 * parentWidth / 720. In a 1080x1920 parent the factor is 1.0, size
        // 1080x1920 and offset (0, 0). Negative offsets are clamped to 0.
        ViewGroup group = (ViewGroup) view.getParent();
        float factor = 1.0f / ((float) 720 / group.getMeasuredWidth())
                * ((float) 1280 / group.getMeasuredHeight());
        int w = group.getMeasuredWidth();
        int h = Math.round(group.getMeasuredHeight() * factor);

        // Because w equals the parent width, x is always 0. Only y can be positive. Example: for a
        // 1080x2400 parent the factor is 1.5 × 0.5333 = 0.8, h = 1920, and y = (2400 − 1920) / 2 =
        // 240.
        int x = (group.getMeasuredWidth() - w) / 2;
        if (x < 0) x = 0;

        int y = (group.getMeasuredHeight() - h) / 2;
        if (y < 0) y = 0;

        return new Rect(x, y, w, h);
    }

    /**
     * Rebuilds player 0's playlist from the cached entries that have a uri, each keyed by cacheKey
     * of its id, and then prepares the player. play-when-ready is cleared first, so the rebuild
     * does not start playback on its own.
     */
    public final void reloadPlaylist() {
        if (this.playerView != null) {
            this.playerView.setPlayer(currentPlayer().player);
        }

        playerAt(0).player.setPlayWhenReady(false);
        if (playerAt(0).mediaSource == null) {
            playerAt(0).mediaSource = new ConcatenatingMediaSource();
        } else {
            playerAt(0).mediaSource.clear();
        }

        int previous = this.playerIndex - 1;
        int nextIndex;
        if (previous < 0) {
            previous = 0;
        }

        PlayerComponents previousPlayer = (PlayerComponents) players.get(previous);
        PlayerComponents current = currentPlayer();
        nextIndex = this.playerIndex + 1;
        PlayerComponents nextPlayer = (PlayerComponents) players.get(nextIndex < 1 ? nextIndex : 0);

        for (int i = 0; i < this.items.size(); i++) {
            MediaItemInfo entry = (MediaItemInfo) this.items.get(i);
            if (entry.cached && entry.uri != null) {
                MediaItem mediaItem = new MediaItem.Builder()
                        .setUri(entry.uri)
                        .setCustomCacheKey(cacheKey(entry.cacheKey))
                        .build();
                // Sources come from the current player's factory, which for network uris reads
                // through the shared cache (see preparePlayer).
                MediaSource videoSource = current.mediaSourceFactory.createMediaSource(mediaItem);
                current.mediaSource.addMediaSource(videoSource);
            }
        }

        PlayerComponents currentPlayer = playerAt(0);
        // A single entry replaces the media item at slot 0 instead of resetting the source. More
        // entries set the whole concatenated source with the position reset, and items is
        // remembered so preparePlayer can skip an unchanged list.
        if (this.items.size() == 1) {
            MediaSource source = currentPlayer.mediaSource.getMediaSource(0);
            currentPlayer.player.replaceMediaItem(0, source.getMediaItem());
        } else {
            currentPlayer.player.setMediaSource(currentPlayer.mediaSource, true);
            currentPlayer.items = this.items;
        }

        currentPlayer.player.prepare();
    }

    /**
     * With hide set (a user skip from advanceItem), it pauses the current entry if cached and tags
     * the progress view "hide", which makes hideProgress skip its extra handling. Clearing hide
     * removes the tag and stops the timer.
     */
    public final void updateHideState(boolean hide) {
        if (hide) {
            if (currentIndex < items.size()) {
                if (((MediaItemInfo) items.get(currentIndex)).cached) {
                    pausePlayback(true);
                }
            }
            progressView.setTag("hide");
        } else {
            progressView.setTag(null);
        }

        ProgressTimer t = timer;
        if (t != null && !hide) {
            t.stop();
        }
    }

    /**
     * Looks at the current entry, not a later one. When it has a cacheKey and fewer than
     * cacheLength bytes are cached under that key, it submits an ActionRunnable3 to the lazily
     * created single-thread executor. Length -1 in getCachedBytes counts from position 0 to the
     * end of the content.
     */
    public final void prefetchNext() {
        Long fileId = ((MediaItemInfo) items.get(currentIndex)).cacheKey;
        if (fileId != null) {
            initCache();
            if (cache.getCachedBytes(cacheKey(fileId), 0L, -1L) < cacheLength) {
                try {
                    initCache();
                    ExecutorService svc = executor;
                    if (svc == null) {
                        svc = Executors.newSingleThreadExecutor();
                        executor = svc;
                    }
                    String key = cacheKey(fileId);
                    svc.submit(new ActionRunnable3(this, 9, fileId, key));
                } catch (Exception ex) {
                    CrashReporter.instance.report(ex, true);
                }
            }
        }
    }

    /**
     * Stops the timer, stops and releases the player, empties players, releases and nulls the
     * shared cache, shuts the executor down, and returns to STATE_IDLE. Because cache is static,
     * other instances lose it too until initCache runs again.
     */
    public final void releasePlayers() {
        try {
            ProgressTimer t = timer;
            if (t != null) {
                t.stop();
            }

            try {
                for (int i = 0; i < 1; i++) {
                    if (playerAt(i) != null) {
                        playerAt(i).player.stop();
                        playerAt(i).player.release();
                    }
                }
                // Player failures are reported here, so the cache and executor below are still
                // released.
                players.clear();
            } catch (Exception ex) {
                CrashReporter.instance.report(ex, true);
            }

            SimpleCache sc = cache;
            if (sc != null) {
                sc.release();
            }
            cache = null;

            ExecutorService svc = executor;
            if (svc != null) {
                svc.shutdown();
            }
            state = STATE_IDLE;
        } catch (Exception ex) {
            CrashReporter.instance.report(ex, true);
        }
    }

    /**
     * Synchronized on this, so calls run one at a time. With a player present, it reloads the
     * playlist unless there is more than one entry and the list equals the one last loaded. With
     * no player, it builds one ExoPlayer and then loads the playlist.
     */
    public final synchronized void preparePlayer() {
        try {
            PlayerComponents first = currentPlayer();
            boolean recreate;
            if (first != null) {
                recreate = items.size() == 1;
                if (!recreate && currentPlayer().items != null && currentPlayer().items.equals(items)) {
                    recreate = false;
                } else {
                    recreate = true;
                }
                if (!recreate) {
                    return;
                }
                reloadPlaylist();
            } else {
                for (int i = 0; i < 1; i++) {
                    DefaultMediaSourceFactory mediaSourceFactory;
                    String urlStr = ((MediaItemInfo) items.get(currentIndex)).uri.toString();
                    if (!urlStr.startsWith("/") && !urlStr.startsWith("file://")) {
                        initCache();
                        DefaultHttpDataSource.Factory httpFactory = new DefaultHttpDataSource.Factory();
                        httpFactory.setReadTimeoutMs(readTimeoutMs);
                        CacheDataSource.Factory cacheFactory = new CacheDataSource.Factory()
                                .setCache(cache)
                                .setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR)
                                .setUpstreamDataSourceFactory(httpFactory);
                        com.mobile.eris.activity.BaseActivity ctx = activity;
                        ExtractorSupplier ext = new ExtractorSupplier();
                        if (cacheFactory != null) {
                            mediaSourceFactory = new DefaultMediaSourceFactory(cacheFactory, ext);
                        } else {
                            mediaSourceFactory = new DefaultMediaSourceFactory(ctx, ext);
                        }
                    } else {
                        com.mobile.eris.activity.BaseActivity ctx = activity;
                        ExtractorSupplier ext = new ExtractorSupplier();
                        mediaSourceFactory = new DefaultMediaSourceFactory(ctx, ext);
                    }

                    // The allocator hands out 65536-byte segments. Buffering keeps at least 50 ms
                    // and at most 15000 ms, and needs only 50 ms before starting and after a
                    // rebuffer.
                    long bufferFrames = 65536L;
                    DefaultAllocator allocator = new DefaultAllocator(true, (int) bufferFrames);
                    DefaultLoadControl loadControl = new DefaultLoadControl.Builder()
                            .setAllocator(allocator)
                            .setBufferDurationsMs(50, 15000, 50, 50)
                            .build();

                    ExoPlayer.Builder builder = new ExoPlayer.Builder(activity)
                            .setMediaSourceFactory(mediaSourceFactory)
                            .setLoadControl(loadControl)
                            .setLivePlaybackSpeedControl(new DefaultLivePlaybackSpeedControl.Builder().build());
                    ExoPlayer exo = builder.build();
                    // The player pauses at the end of each playlist item instead of continuing
                    // into the next window.
                    exo.setPauseAtEndOfMediaItems(true);
                    exo.addListener(new PlayerEventListener(this));

                    PlayerComponents comp = new PlayerComponents();
                    comp.player = exo;
                    comp.mediaSourceFactory = mediaSourceFactory;
                    players.add(comp);
                    comp.player.setPlayWhenReady(false);
                }
                reloadPlaylist();
            }
        } catch (Exception ex) {
            CrashReporter.instance.report(ex, true);
        }
    }

    /**
     * For an uncached entry it first reports the loaded stories to the listener. For a cached
     * entry it moves and sizes playerView from computeVideoRect (left and top as position, right
     * and bottom as size) and prepares the player. Both kinds then prefetch and show the item.
     */
    public final void onItemReady() {
        try {
            if (listener != null && !((MediaItemInfo) items.get(currentIndex)).cached) {
                listener.handleStoriesLoaded(items, currentIndex, true);
            }

            if (((MediaItemInfo) items.get(currentIndex)).cached) {
                try {
                    Rect bounds = computeVideoRect(imageObserver);
                    playerView.setX((float) bounds.left);
                    playerView.setY((float) bounds.top);
                    playerView.getLayoutParams().width = bounds.right;
                    playerView.getLayoutParams().height = bounds.bottom;
                    StyledPlayerView pv = playerView;
                    pv.setLayoutParams(pv.getLayoutParams());

                    // The index wraps with a bound of 1, so it becomes 0 from either -1 or 0,
                    // matching the single player built in preparePlayer.
                    int idx = playerIndex;
                    if (idx == -1) {
                        playerIndex = 0;
                    } else {
                        int next = idx + 1;
                        playerIndex = next < 1 ? next : 0;
                    }
                    preparePlayer();
                } catch (Exception ex) {
                    CrashReporter.instance.report(ex, true);
                }
            }

            prefetchNext();
            showCurrentItem();
        } catch (Exception ex) {
            CrashReporter.instance.report(ex, true);
        }
    }

    /**
     * Counts the cached entries at or before currentIndex, minus one, which gives the current
     * window in the playlist built by reloadPlaylist. Example: [image, video, video] gives 1 at
     * currentIndex 2 and -1 at currentIndex 0.
     */
    public final int countVideosBeforeCurrent() {
        int cachedIndex = -1;
        for (int i = 0; i <= this.currentIndex; i++) {
            if (i < this.items.size() && ((MediaItemInfo) this.items.get(i)).cached) {
                cachedIndex++;
            }
        }
        return cachedIndex;
    }

    /**
     * Returns null before preparePlayer has built a player and after releasePlayers has cleared
     * the list.
     */
    public final PlayerComponents currentPlayer() {
        if (players.size() == 0) {
            return null;
        }
        return (PlayerComponents) players.get(playerIndex);
    }

    public final PlayerComponents playerAt(int i) {
        if (players.size() == 0) {
            return null;
        }
        return (PlayerComponents) players.get(i);
    }

    public final long currentPosition() {
        if (currentPlayer() != null) {
            return currentPlayer().player.getCurrentPosition();
        }
        return 0L;
    }

    /**
     * Sums the type in milliseconds of the cached entries from currentIndex to the end, the
     * current one included. Example: types 5000 (video), 3000 (image) and 7000 (video) at
     * currentIndex 1 give 7000.
     */
    public final int remainingVideoDuration() {
        int total = 0;
        for (int i = this.currentIndex; i < this.items.size(); i++) {
            MediaItemInfo item = (MediaItemInfo) this.items.get(i);
            if (item.cached) {
                total += item.type;
            }
        }
        return total;
    }

    /**
     * Uncached entries with a positive type start the progress timer again with a PlayerLauncher.
     * Cached entries, only when resumeRequested is set, switch to STATE_PLAYING, seek the player
     * to their window at 0 and play. Uncached entries with no positive type, and cached ones
     * without resumeRequested, start nothing. It then syncs the story screen.
     */
    public final void showCurrentItem() {
        preparing = false;
        MediaItemInfo item = (MediaItemInfo) items.get(currentIndex);
        if (!item.cached && item.type > 0) {
            if (timer == null) {
                timer = new ProgressTimer(this, item.type, new PlayerLauncher(this));
                timer.start();
            } else {
                timer.stop();
                timer.start();
            }
        } else if (item.cached && resumeRequested) {
            state = STATE_PLAYING;
            // Playback state 1 is Player.STATE_IDLE, which must be prepared again before the seek
            // and play can take effect.
            if (currentPlayer().player.getPlaybackState() == 1) {
                currentPlayer().player.prepare();
            }
            int startIndex = countVideosBeforeCurrent();
            currentPlayer().player.seekTo(startIndex, 0L);
            currentPlayer().player.setPlayWhenReady(true);
        }

        // bring the hosting story screen in line with the shown item
        StoryLoadCallback callback = listener;
        if (callback != null) {
            int index = currentIndex;
            StoryActivity storyActivity = callback.activity;
            try {
                // Only an index inside the person's story list is synced; the screen's
                // currentIndex and currentStory then follow this player's index.
                if (index < storyActivity.currentPerson.stories.size()) {
                    storyActivity.currentIndex = index;
                    storyActivity.currentStory = (ItemRecord) storyActivity.currentPerson.stories.get(index);
                    // Another person's unseen story is reported as a visit (request 125, type 0)
                    // while visits are shown; otherwise it is only marked seen here.
                    if (storyActivity.shouldMarkVisit()) {
                        storyActivity.sendReaction(0, null, null, null);
                    } else if (!storyActivity.currentStory.isSeen()) {
                        storyActivity.currentStory.setSeen(true);
                        PrefsHolder.getInstance().storyParams.addSeenStory(storyActivity.currentStory.getId());
                    }
                    StoryPageAdapter adapter = storyActivity.pagerAdapter;
                    adapter.bindItem(adapter.findCurrentHolder(), storyActivity.currentPerson, index, true);
                    TaskHandler.getInstance();
                    // The overlay group is cleared before markup is applied, so a story without
                    // markup shows nothing left over from the previous one.
                    ViewGroup group = (ViewGroup) storyActivity.rootView.findViewById(2131364965);
                    String markup = storyActivity.currentStory.getMarkup();
                    boolean hasAudio = storyActivity.currentStory.hasAudio();
                    StoryActivityCallback onDone = new StoryActivityCallback(storyActivity, 0);
                    group.removeAllViews();
                    if (!AppUtils.isNullOrEmpty(markup)) {
                        SceneController scene = new SceneController(storyActivity, group, false);
                        TaskCallback taskCallback = new TaskCallback(scene, group, onDone);
                        // The markup task is queued on the scene container rather than run inline.
                        MarkupApplyTask task = new MarkupApplyTask(scene, markup, hasAudio, taskCallback);
                        ((ViewGroup) scene.container).post(task);
                    }
                    ImageLoader.getInstance();
                    // A restricted story passes true to setSecureFlag; other stories pass false.
                    boolean enabled = !storyActivity.currentStory.isRestricted();
                    TaskHandler.setSecureFlag(storyActivity, !enabled);
                    // The audio button is looked up and wired once; after that, only its
                    // visibility follows whether the current story has audio.
                    if (storyActivity.audioButton == null) {
                        (storyActivity.audioButton = (ImageView) storyActivity.findViewById(2131364679))
                                .setOnClickListener(new StoryActionClickListener(storyActivity, 1));
                    }
                    if (storyActivity.currentStory.hasAudio()) {
                        storyActivity.audioButton.setVisibility(View.VISIBLE);
                    } else {
                        storyActivity.audioButton.setVisibility(View.GONE);
                    }
                }
            } catch (Exception ex) {
                CrashReporter.instance.report(ex, true);
            }
        }
    }

    /**
     * Marks playback as finished and returns to STATE_IDLE. Through the listener's activity, it
     * shows the pause indicator and its container at the current index and stops that activity's
     * progress bar. Without a listener, only the two fields change.
     */
    public final void onPlaybackEnded() {
        ended = true;
        state = STATE_IDLE;
        StoryLoadCallback callback = listener;
        if (callback != null) {
            int index = currentIndex;
            StoryActivity storyActivity = callback.activity;
            try {
                StoryViewController controller = storyActivity.storyDisplay;
                View overlay = controller.pauseIndicator;
                if (overlay != null) {
                    overlay.setVisibility(View.VISIBLE);
                    controller.container.setVisibility(View.VISIBLE);
                    controller.position = index;
                }
                storyActivity.progressView.stopProgress();
            } catch (Exception ex) {
                CrashReporter.instance.report(ex, true);
            }
        }
    }

    /**
     * Acts only while currentIndex is in range. A cached entry pauses the player. An uncached one
     * hides the timer owner's progress view at once and sets the timer's initial flag, which
     * resumePlayback clears.
     */
    public final void pausePlayback(boolean userInitiated) {
        if (currentIndex < items.size()) {
            state = userInitiated ? STATE_PAUSED_USER : STATE_PAUSED_TIMER;
            if (((MediaItemInfo) items.get(currentIndex)).cached) {
                if (currentPlayer() != null) {
                    currentPlayer().player.pause();
                }
            } else {
                ProgressTimer t = timer;
                if (t != null) {
                    hideProgress(t.owner, false);
                    t.initial = true;
                }
            }
        }
    }

    /**
     * Stops any running timer, stores resume in resumeRequested for showCurrentItem, and schedules
     * a UI update.
     */
    public final void startPlayback(boolean resume) {
        try {
            ProgressTimer t = timer;
            if (t != null) {
                t.stop();
            }
            resumeRequested = resume;
            scheduleUiUpdate();
        } catch (Exception ex) {
            CrashReporter.instance.report(ex, true);
        }
    }

    /**
     * ended is cleared and the timer stopped even when the request is then dropped. A request is
     * dropped while preparing is true and the last accepted one was within 2000 ms. Example: last
     * at 10000 ms with preparing set, a request at 11500 is dropped and one at 12500 is accepted.
     */
    public final synchronized void scheduleUiUpdate() {
        ended = false;
        ProgressTimer t = timer;
        if (t != null) {
            t.stop();
        }
        long now = DateUtils.currentTimeMillis();
        if (now - lastTimeMs <= 2000L && preparing) {
            return;
        }
        preparing = true;
        lastTimeMs = Long.valueOf(DateUtils.currentTimeMillis());
        activity.runOnUiThread(new ViewUpdater(this, 0));
    }

    /**
     * Moves to the next entry and returns true when one exists. Past the end, it keeps
     * currentIndex at the last entry, calls onPlaybackEnded unless userInitiated, and returns true
     * only while the player is playing or the timer is running. An exception before shouldContinue
     * is set gives false.
     */
    public final synchronized boolean advanceItem(boolean userInitiated) {
        boolean shouldContinue = false;
        try {
            updateHideState(userInitiated);
            int next = currentIndex + 1;
            currentIndex = next;
            if (next < items.size()) {
                scheduleUiUpdate();
                shouldContinue = true;
            } else {
                currentIndex = items.size() - 1;
                if (!userInitiated) {
                    onPlaybackEnded();
                }
                if (currentPlayer() == null || !currentPlayer().player.isPlaying()) {
                    ProgressTimer t = timer;
                    if (t == null) {
                        return false;
                    }
                    if (!t.running) {
                        return false;
                    }
                }
                shouldContinue = true;
            }
        } catch (Exception ex) {
            CrashReporter.instance.report(ex, true);
        }
        return shouldContinue;
    }

    /**
     * Returns false when currentIndex is out of range, or when playback has ended and neither the
     * player is playing nor the timer running. Otherwise it sets STATE_PLAYING, plays the player
     * for a cached entry or clears the timer's initial flag for other entries, and returns true.
     */
    public final boolean resumePlayback() {
        if (currentIndex < items.size()) {
            if (ended) {
                if (currentPlayer() == null || !currentPlayer().player.isPlaying()) {
                    ProgressTimer t = timer;
                    if (t == null) {
                        return false;
                    }
                    if (!t.running) {
                        return false;
                    }
                }
            }
            state = STATE_PLAYING;
            if (((MediaItemInfo) items.get(currentIndex)).cached) {
                if (currentPlayer() != null) {
                    currentPlayer().player.play();
                }
            } else {
                ProgressTimer t = timer;
                if (t != null) {
                    t.initial = false;
                }
            }
            return true;
        }
        return false;
    }
}
