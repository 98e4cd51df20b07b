package app.media2;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

/**
 * The API 28 way to a video's very first frame (getFrameAtIndex), where getFrameAtTime gives
 * the nearest sync frame instead. Callers check the SDK level and fall back on failure.
 */
public final class FrameRetrieverCompat {
    private FrameRetrieverCompat() {
    }

    @TargetApi(28)
    public static Bitmap getFirstFrame(MediaMetadataRetriever retriever) {
        return retriever.getFrameAtIndex(0);
    }
}
