/*
 * Thin static wrappers over three Android calls: taking the frame at index 0 from a
 * MediaMetadataRetriever, starting PrecomputedText parameters from a paint, and turning off
 * fallback line spacing on a TextView.
 */
package app.media2;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.text.PrecomputedText;
import android.text.TextPaint;
import android.widget.TextView;

public abstract class MediaViewUtils {

    public static Bitmap getFirstFrame(MediaMetadataRetriever retriever) {
        return retriever.getFrameAtIndex(0);
    }

    public static PrecomputedText.Params.Builder newParamsBuilder(TextPaint paint) {
        return new PrecomputedText.Params.Builder(paint);
    }

    public static void disableFallbackLineSpacing(TextView view) {
        view.setFallbackLineSpacing(false);
    }
}
