package app.live.overlay;

import android.graphics.Bitmap;
import android.graphics.Rect;

/**
 * One bitmap of an animated layer and where it is drawn on the output frame.
 */
public final class BitmapFrame {
    public final Bitmap bitmap;
    public final Rect bounds;

    public BitmapFrame(Bitmap bitmap, Rect bounds) {
        this.bitmap = bitmap;
        this.bounds = bounds;
    }
}
