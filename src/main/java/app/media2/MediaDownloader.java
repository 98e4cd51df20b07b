/*
 * Starts media downloads and uploads for chat messages and passes the server's reply to whoever is
 * waiting for it. downloadMedia builds a fileUpload URL from the session token and runs a
 * DownloadTask, with a GameHandler carrying the message context. sendMediaRequest stores a
 * MediaResultListener and hands the upload to the app-wide ImageLoader under request code 75. When
 * a reply with code 75 or 122 arrives, onPostExecute notifies the listener. If callbackOwner is
 * set, it also queues follow-up work on the SyncManager's executor and on the UI thread.
 */
package app.media2;

import app.streaming.mux.TaskHandler;
import app.gifts.ActionDispatcher;
import app.gifts.GameHandler;
import app.net2.DownloadTask;
import app.net2.ResultListener;
import app.storage.ImageLoader;
import app.ui2.PostTask;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.SyncManager;
import app.deviceinfo.UiUtils;

import android.os.AsyncTask;

import com.huawei.hms.activity.StringFormatter;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.model.ItemPayload;

public final class MediaDownloader implements ResultListener {
    public MediaResultListener listener = null;
    public ImageLoader callbackOwner;

    public final void downloadMedia(ActionDispatcher msg, String profileId, String mediaId, String mediaType) {
        try {
            StringBuilder sb = new StringBuilder();
            // The URL begins with the session token followed directly by /fileUpload; profileId,
            // msgId and mediaType are then appended as given, in that order.
            sb.append(UiUtils.getSessionToken());
            sb.append("/fileUpload?action=mediaDownload");
            sb.append("&profileId=");
            sb.append(profileId);
            sb.append("&msgId=");
            sb.append(mediaId);
            sb.append("&mediaType=");
            sb.append(mediaType);
            String url = sb.toString();

            GameHandler mediaLoader = new GameHandler(this, mediaId, msg, profileId, mediaType);

            // Runs on THREAD_POOL_EXECUTOR, so several downloads can proceed in parallel instead
            // of queuing behind other AsyncTasks.
            new DownloadTask(mediaLoader, url).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        } catch (Throwable e) {
            // Any throwable, including one from building the URL, is logged and not rethrown.
            CrashReporter.instance.logError(e, true);
        }
    }

    public final void sendMediaRequest(MediaResultListener listener, Long profileId, String msgId, String url, Long width, Long height, String info) {
        try {
            // Stored before the upload starts; each new request replaces the listener, so only the
            // latest caller is notified.
            this.listener = listener;
            ((MainActivity) TaskHandler.getInstance().context).getClass();

            ((ImageLoader) MainActivity.appState.imageLoader).upload(this, 75,
                    String.valueOf(profileId),
                    msgId,
                    url,
                    String.valueOf(width),
                    String.valueOf(height),
                    info);
        } catch (Throwable e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    @Override
    public final void onPostExecute(MainActivity activity, int requestCode, ItemPayload resp) {
        // A null response notifies nobody; otherwise the listener receives resp.isEnabled() as its
        // ok flag.
        if ((requestCode == 75 || requestCode == 122) && resp != null) {
            MediaResultListener listener = this.listener;
            if (listener != null) {
                listener.onCompleted(resp.isEnabled());
            }
            ImageLoader loader = this.callbackOwner;
            if (loader != null) {
                SyncManager syncManager = (SyncManager) loader.syncManager;
                // The same response goes to two PostTask instances: mode 0 runs on the SyncManager
                // executor and mode 1 on its activity's UI thread.
                syncManager.executor.submit(new PostTask(syncManager, resp, 0));
                ((MainActivity) syncManager.userProfile).runOnUiThread(new PostTask(syncManager, resp, 1));
            }
        }
    }

    @Override
    public final String onPreExecute(MainActivity context, int requestCode, Object... data) {
        // Only request 77 builds a URL, taking profileId, msgId and mediaType from data[0] to
        // data[2]; other codes return null.
        if (requestCode == 77) {
            StringBuilder sb = new StringBuilder();
            StringFormatter.appendFormatted(2131953183, new Object[0], sb, "?profileId=");
            sb.append(data[0]);
            sb.append("&msgId=");
            sb.append(data[1]);
            sb.append("&mediaType=");
            sb.append(data[2]);
            return sb.toString();
        }
        return null;
    }
}
