package app.ui3;

import android.graphics.Bitmap;
import android.view.View;

import app.deviceinfo.CrashReporter;
import app.ui4.LoadCallback;

import com.mobile.eris.custom.BitmapCallback;

/**
 * Hands a score item's frame to its callback once the avatar image inside it has loaded
 * (PuzzleGame.buildScoreItem), so the frame is shown with its picture.
 */
public final class ImageChangeHandler implements BitmapCallback {
    public final LoadCallback callback;
    public final View frame;
    public final int kind;

    public ImageChangeHandler(LoadCallback callback, View frame, int kind) {
        this.callback = callback;
        this.frame = frame;
        this.kind = kind;
    }

    @Override
    public final void onBitmapReady(Bitmap bitmap) {
        try {
            this.callback.onSuccesfull(this.frame);
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }
}
