package com.mobile.eris.custom;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import app.deviceinfo.CrashReporter;

/**
 * Drawing helpers for the custom views: the screen density, dp to pixels, bitmaps that may fail
 * for lack of memory, and one canvas to draw views into bitmaps (lock it while in use).
 */
public final class DrawHelper {

    public static final float density = Resources.getSystem().getDisplayMetrics().density;
    public static final Canvas scratchCanvas = new Canvas();

    private DrawHelper() {
    }

    public static int dpToPx(int dp) {
        return (int) Math.ceil(dp * density);
    }

    // config 1 is ARGB_8888, 2 RGB_565 and any other ALPHA_8. Gives null when the bitmap cannot be
    // made, such as for an empty size or when memory runs out.
    public static Bitmap createBitmap(int width, int height, int config) {
        Bitmap.Config bitmapConfig = config == 1 ? Bitmap.Config.ARGB_8888
                : config == 2 ? Bitmap.Config.RGB_565 : Bitmap.Config.ALPHA_8;
        try {
            return Bitmap.createBitmap(width, height, bitmapConfig);
        } catch (OutOfMemoryError | IllegalArgumentException e) {
            CrashReporter.instance.logError(e, true);
            return null;
        }
    }
}
