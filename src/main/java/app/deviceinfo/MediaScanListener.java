/*
 * Logs each completed media scan with its path when MediaScannerConnection reports that the scan
 * has finished.
 */
package app.deviceinfo;

import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;

public final class MediaScanListener implements MediaScannerConnection.OnScanCompletedListener {
    @Override
    public final void onScanCompleted(String path, Uri uri) {
        Log.i("ExternalStorage", "Scanned " + path + ":");
    }
}
