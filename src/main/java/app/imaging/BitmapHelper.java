package app.imaging;

import android.graphics.Bitmap;

/**
 * Bitmap scaling for the photo screens, one shared instance.
 */
public final class BitmapHelper {
    private static final BitmapHelper INSTANCE = new BitmapHelper();

    private BitmapHelper() {
    }

    public static BitmapHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Scales source to the given height, keeping its aspect: a 600x800 bitmap at height 400 gives
     * 300x400. filter smooths the scaling; recycleSource frees the source once a new bitmap was
     * made. A null source gives null.
     */
    public Bitmap scaleBitmap(Bitmap source, int height, boolean filter, boolean recycleSource) {
        if (source == null || height <= 0) {
            return source;
        }
        int width = Math.max(1, Math.round(source.getWidth() * (height / (float) source.getHeight())));
        Bitmap scaled = Bitmap.createScaledBitmap(source, width, height, filter);
        if (recycleSource && scaled != source) {
            source.recycle();
        }
        return scaled;
    }
}
