package app.draw.toolbar;

import app.deviceinfo.CrashReporter;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import app.dialog.BitmapCallback;

import com.mobile.eris.activity.ActivityCallbacks;
import com.mobile.eris.drawing.DrawingCanvas;

import app.callback.FileChooser;

/**
 * The {@link BitmapCallback} responsible for handling a loaded {@link Bitmap}. This delegate
 * resource is used on the <i>pick image</i> command executed by the {@link EditToolbar}.
 *
 */
public final class ImagePickCallback implements BitmapCallback, ActivityCallbacks {

    /**
     * Reference to the {@link EditToolbar} whose canvas receives the picked image.
     *
     * @see BitmapCallback
     */
    public final EditToolbar toolbar;

    /**
     * Constructs an instance of {@link ImagePickCallback} for handling the bitmap image selected
     * from the media store.
     *
     * @param toolbar The {@link EditToolbar} for drawing the loaded bitmap.
     */
    public ImagePickCallback(final EditToolbar toolbar) {

        this.toolbar = toolbar;
    }

    /**
     * Callback method invoked when a {@link Bitmap} has been loaded. This will
     * configure the {@link DrawingCanvas} accordingly.
     *
     * @param bitmap The loaded {@code Bitmap} image.
     */
    @Override
    public void onBitmapReady(final Bitmap bitmap) {

        final DrawingCanvas canvas = toolbar.canvas;

        // Refresh is switched off before the background is replaced and switched back on
        // afterwards.
        canvas.setCanRefreshDrawing(false);

        final BitmapDrawable bitmapDrawable =
                new BitmapDrawable(bitmap);

        /* Configure the canvas' drawing resource. */

        canvas
                .setBackground(bitmapDrawable);

        canvas.setCanRefreshDrawing(true);
    }

    /**
     * Not implemented.
     */
    @Override
    public void onReset() {}

    /**
     * Not implemented.
     */
    @Override
    public void onRefresh() {}

    /**
     * Pick a bitmap image from the media store.
     */
    @Override
    public void onAction() {
        try {

            // The picked file comes back through the activity's onActivityResult with request code
            // 22. Throwable is caught so errors are logged too.
            toolbar.activity.
                    startActivityForResult(FileChooser.createPickerIntent(6, true),
                            22);

        } catch (final Throwable ex) {

            /* Log the exception. */
            CrashReporter.instance.logError(ex, true);
        }
    }
}
