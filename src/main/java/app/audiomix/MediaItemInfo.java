package app.audiomix;

import android.net.Uri;

/**
 * ViewUpdater compares cacheKey with the image view's tag before reloading.
 */
public final class MediaItemInfo {
    public String url;
    public Uri uri;
    public int type;
    public Long cacheKey;
    public Long sizeBytes;
    public boolean cached;
}
