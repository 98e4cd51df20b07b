/*
 * Bridges PixelCopy's completion code to a LoadCallback. On success, the destination bitmap given
 * at construction goes to onSuccesfull. Otherwise onFailed is called with no arguments.
 */
package R;

import android.graphics.Bitmap;
import android.view.PixelCopy;

import app.ui4.LoadCallback;
import app.deviceinfo.CrashReporter;

public final class PixelCopyCallback implements PixelCopy.OnPixelCopyFinishedListener {

    public final LoadCallback callback;
    public final Bitmap bitmap;

    public PixelCopyCallback(LoadCallback callback, Bitmap bitmap) {
        this.callback = callback;
        this.bitmap = bitmap;
    }

    @Override
    public void onPixelCopyFinished(int copyResult) {
        LoadCallback resultCallback = this.callback;
        Bitmap result = this.bitmap;
        try {
            // 0 is PixelCopy.SUCCESS; every other code counts as failure.
            if (copyResult == 0) {
                resultCallback.onSuccesfull(result);
            } else {
                resultCallback.onFailed();
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }
}
