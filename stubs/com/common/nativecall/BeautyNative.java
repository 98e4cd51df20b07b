package com.common.nativecall;

import android.graphics.Bitmap;

/**
 * Stand-in for com.common.nativecall.BeautyNative, the Java face of the app's native beauty filter
 * (not served anywhere). The native library is not here: the filter passes the loaded bitmap
 * through unchanged, whatever the level.
 */
public class BeautyNative {
    private static final BeautyNative INSTANCE = new BeautyNative();

    private Bitmap loaded;

    public static BeautyNative a() {
        return INSTANCE;
    }

    /** Loads the bitmap to work on. */
    public void e(Bitmap bitmap) {
        loaded = bitmap;
    }

    /** Prepares the loaded bitmap. */
    public void c() {
    }

    /** Applies the beauty level. */
    public void d(int level) {
    }

    /** The result: a copy of the loaded bitmap. */
    public Bitmap b() {
        return loaded.copy(loaded.getConfig(), true);
    }

    /** Frees what the steps held. */
    public void f() {
        loaded = null;
    }
}
