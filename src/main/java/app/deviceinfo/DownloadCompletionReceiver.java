/*
 * Waits for the system download manager to announce that one particular download is complete. It
 * then reports the download's local URI, or a failure, to the load callback. The given query is
 * run once to read the status row. The receiver then unregisters itself, cancels the Timer held in
 * the task handler's source field and clears that field.
 */
package app.deviceinfo;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import app.streaming.mux.TaskHandler;
import app.ui4.LoadCallback;

import java.util.Timer;

public final class DownloadCompletionReceiver extends BroadcastReceiver {

    public final TaskHandler taskHandler;
    /**
     * Only broadcasts whose EXTRA_DOWNLOAD_ID equals this id are handled; other completions return
     * early and leave the receiver registered.
     */
    public final Long downloadId;
    public final DownloadManager downloadManager;
    public final DownloadManager.Query query;
    public final LoadCallback callback;

    public DownloadCompletionReceiver(TaskHandler taskHandler, Long downloadId, DownloadManager downloadManager, DownloadManager.Query query, LoadCallback callback) {
        this.taskHandler = taskHandler;
        this.downloadId = downloadId;
        this.downloadManager = downloadManager;
        this.query = query;
        this.callback = callback;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        final TaskHandler handler = this.taskHandler;
        try {
            // Holds -1 when the broadcast carries no download id extra.
            long finishedId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
                if (finishedId != downloadId.longValue()) {
                    return;
                }
                Cursor cursor = downloadManager.query(query);
                // An empty cursor calls neither callback, but the cursor is still closed and the
                // receiver unregistered.
                if (cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                    int type = cursor.getInt(columnIndex);
                    if (DownloadManager.STATUS_SUCCESSFUL == type) {
                        int columnIndex2 = cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);
                        callback.onSuccesfull(cursor.getString(columnIndex2));
                    } else {
                        callback.onFailed();
                    }
                }
                cursor.close();
                try {
                    context.unregisterReceiver(this);
                    // source must hold a Timer or null; any other type throws here and is logged
                    // after the receiver has been unregistered.
                    Timer timer = (Timer) handler.source;
                    if (timer != null) {
                        timer.cancel();
                        handler.source = null;
                    }
                } catch (Exception e) {
                    CrashReporter.instance.log(e, true);
                }
            }
        } catch (Exception e) {
            CrashReporter.instance.log(e, true);
        }
    }
}
