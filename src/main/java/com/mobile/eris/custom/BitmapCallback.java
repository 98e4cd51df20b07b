/*
 * Callback interface that hands a finished Bitmap to its receiver.
 */
package com.mobile.eris.custom;

import android.graphics.Bitmap;

public interface BitmapCallback {
    void onBitmapReady(Bitmap b);
}
