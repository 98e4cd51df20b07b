/*
 * Callback that receives a drawable once an image load produces one.
 */
package app.callback;

import android.graphics.drawable.Drawable;

public interface DrawableCallback {
    void onDrawableReady(Drawable drawable);
}
