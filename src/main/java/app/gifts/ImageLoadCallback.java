/*
 * Receives an image load result and shows payload[0] as a Bitmap on the held GifImageView. Mode 0
 * sets it directly, while other modes log any failure through CrashReporter. Failure callbacks do
 * nothing.
 */
package app.gifts;

import android.graphics.Bitmap;

import app.deviceinfo.CrashReporter;
import app.ui4.LoadCallback;

import pl.droidsonroids.gif.GifImageView;

public final class ImageLoadCallback implements LoadCallback {
    public final GifImageView imageView;
    public final int mode;

    public ImageLoadCallback(GifImageView imageView, int mode) {
        this.mode = mode;
        this.imageView = imageView;
    }

    private void notifyEvent(Object... payload) {
    }

    private void notifyError(Object... payload) {
    }

    @Override
    public void onFailed(Object... payload) {
        int i = this.mode;
    }

    @Override
    public void onSuccesfull(Object... payload) {
        // Both branches expect payload[0] to be a Bitmap; only the non-zero modes catch a wrong or
        // missing payload.
        switch (this.mode) {
            case 0:
                Bitmap b = (Bitmap) payload[0];
                GifImageView activity = this.imageView;
                activity.setImageBitmap(b);
                return;
            default:
                try {
                    Bitmap b2 = (Bitmap) payload[0];
                    this.imageView.setImageBitmap(b2);
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }
        }
    }
}
