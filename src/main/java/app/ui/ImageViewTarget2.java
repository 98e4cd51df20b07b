/*
 * Shows a loaded drawable in the held ImageView and makes the view visible.
 */
package app.ui;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import app.callback.DrawableCallback;

public final class ImageViewTarget2 implements DrawableCallback {
    public final ImageView imageView;
    public final int mode;

    public ImageViewTarget2(ImageView imageView, int mode) {
        this.mode = mode;
        this.imageView = imageView;
    }

    @Override
    public final void onDrawableReady(Drawable drawable) {
        // Every mode runs the same two steps, so the chosen mode does not change what is shown.
        switch (mode) {
            case 0: {
                imageView.setImageDrawable(drawable);
                // Set to VISIBLE even when the drawable passed in is null.
                imageView.setVisibility(View.VISIBLE);
                break;
            }
            default: {
                imageView.setImageDrawable(drawable);
                imageView.setVisibility(View.VISIBLE);
                break;
            }
        }
    }
}
