package app.net2;

import android.os.AsyncTask;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;

/**
 * Downloads the bytes at url in the background and hands them to the callback on the main thread
 * (a chat recording, MediaDownloader.downloadMedia). A failed download is logged and the callback
 * is not told.
 */
public final class DownloadTask extends AsyncTask<String, Void, byte[]> {
    public final BytesCallback callback;
    public final String url;

    public DownloadTask(BytesCallback callback, String url) {
        this.callback = callback;
        this.url = url;
    }

    @Override
    protected byte[] doInBackground(String... params) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            try (InputStream in = connection.getInputStream()) {
                return AppUtils.readAll(in);
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, false);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(byte[] bytes) {
        if (bytes != null) {
            callback.accept(bytes);
        }
    }
}
