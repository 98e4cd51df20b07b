/*
 * Removes a DownloadManager entry by its stored download id when onCompleted fires. Type 0 expects
 * the activity to be an ExternalSharingActivity and finishes it afterwards. Any other type also
 * cancels the Timer kept in the shared TaskHandler instance's source field and then clears that
 * field.
 */
package com.mobile.eris.activity;

import android.app.DownloadManager;
import android.content.Context;

import java.util.Timer;

import app.ui4.ProgressListener;
import app.streaming.mux.TaskHandler;
import app.deviceinfo.CrashReporter;

public final class DownloadCancelListener implements ProgressListener {

    public final int type;

    public final BaseActivity activity;

    public final long downloadId;

    public DownloadCancelListener(BaseActivity baseActivity, long downloadId, int type) {
        this.type = type;
        this.activity = baseActivity;
        this.downloadId = downloadId;
    }

    @Override
    public final void onCompleted(long j) {
        // The argument j is not used; the id given to the constructor is the one that is removed.
        long downloadId = this.downloadId;
        Context context = this.activity;
        switch (this.type) {
            case 0:
                ExternalSharingActivity externalSharingActivity = (ExternalSharingActivity) context;
                try {
                    ((DownloadManager) externalSharingActivity.getSystemService("download")).remove(downloadId);
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                } finally {
                    // This runs in the finally block, so the sharing screen closes whether the
                    // removal succeeded or threw. A failure to finish is swallowed.
                    try {
                        externalSharingActivity.finish();
                    } catch (Exception unused) {
                    }
                }
            default:
                TaskHandler taskHandler = TaskHandler.getInstance();
                taskHandler.getClass();
                try {
                    ((DownloadManager) context.getSystemService("download")).remove(downloadId);
                    // TaskHandler.source is shared state and must be a Timer or null here. Setting
                    // it to null after the cancel lets a later call see that no timer is left.
                    Timer timer = (Timer) taskHandler.source;
                    if (timer != null) {
                        timer.cancel();
                        taskHandler.source = null;
                    }
                } catch (Exception e) {
                    // One catch covers both steps, so if remove throws, the timer is not
                    // cancelled.
                    CrashReporter.instance.logError(e, true);
                }
                return;
        }
    }
}
