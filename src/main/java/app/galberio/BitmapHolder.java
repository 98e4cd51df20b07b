/*
 * Mutable box holding a single Bitmap reference, with no behavior.
 */
package app.galberio;

import android.graphics.Bitmap;

public final class BitmapHolder {
    public Bitmap bitmap;
}
