package app.bubble;

import android.widget.ImageView;

/**
 * Holds one ImageView, null until set by a caller.
 */
public final class ImageHolder {
    public ImageView imageView;

    public ImageHolder() {
    }
}
