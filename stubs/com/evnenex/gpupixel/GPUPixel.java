package com.evnenex.gpupixel;

import android.content.Context;

/**
 * Stand-in for GPUPixel's entry class (com.evnenex.gpupixel.GPUPixel, the Java face of the GPUPixel
 * native library, not served anywhere). Init keeps the context as the library does; there is no
 * native library to load, so nothing else is set up.
 */
public final class GPUPixel {
    private static Context context;

    private GPUPixel() {
    }

    public static void Init(Context ctx) {
        context = ctx;
    }
}
