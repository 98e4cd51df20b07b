package app.audiomix;

import android.net.Uri;

/**
 * ViewUpdater compares cacheKey with the image view's tag before reloading. cacheKey is the
 * story's media file id (the player's cache and prefetch key); sizeBytes keeps the following
 * story's file id (setNextSize).
 */
public final class MediaItemInfo {
    public String url;
    public Uri uri;
    public int type;
    public Long cacheKey;
    public Long sizeBytes;
    public boolean cached;

    public final void setNextSize(Long nextKey) {
        this.sizeBytes = nextKey;
    }
}
