package com.common.nativecall;

import android.graphics.Bitmap;

/**
 * Stand-in for com.common.nativecall.BeautyNative, the Java face of the app's native beauty filter
 * (not served anywhere). The native library is not here, so each step throws UnsatisfiedLinkError,
 * as the real class does when its library failed to load.
 */
public class BeautyNative {
    private static final BeautyNative INSTANCE = new BeautyNative();

    public static BeautyNative a() {
        return INSTANCE;
    }

    private static UnsatisfiedLinkError missing() {
        return new UnsatisfiedLinkError("native library beauty is not available");
    }

    /** Loads the bitmap to work on. */
    public void e(Bitmap bitmap) {
        throw missing();
    }

    /** Prepares the loaded bitmap. */
    public void c() {
        throw missing();
    }

    /** Applies the beauty level. */
    public void d(int level) {
        throw missing();
    }

    /** The result. */
    public Bitmap b() {
        throw missing();
    }

    /** Frees what the steps held. */
    public void f() {
        throw missing();
    }
}
