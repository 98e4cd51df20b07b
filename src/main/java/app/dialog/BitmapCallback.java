/*
 * Single-method callback that receives a Bitmap once it is available.
 */
package app.dialog;

import android.graphics.Bitmap;

public interface BitmapCallback {
    void onBitmapReady(Bitmap bitmap);
}
