/*
 * Runs one of two jobs for a live broadcast activity, chosen by mode. Mode 0 posts a TaskRunnable
 * with code 4 to the UI thread. Any other mode reports state 153 and brings the broadcast activity
 * back to the front. It does that only when MainActivity is on top, no overlay is visible and the
 * activity is not finishing.
 */
package com.mobile.eris.activity;

import android.content.Intent;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.ui4.ActivityTracker;

public final class LiveRestoreRunnable implements Runnable {

    public final int mode;

    public final LiveVideoBroadcastActivity activity;

    public LiveRestoreRunnable(LiveVideoBroadcastActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void run() {
        switch(mode){

            case 0:
                TaskRunnable runnable = new TaskRunnable(this,4);
                activity.runOnUiThread(runnable);
                break;

            default:
                try {
                    AppUtils.notifyState(153);

                    BaseActivity topactivity = ActivityTracker.getTopActivity();
                    if (topactivity instanceof MainActivity) {
                        if (!LiveVideoBroadcastActivity.isOverlayVisible() && !activity.isFinishing()) {
                            Intent intent = new Intent(activity, LiveVideoBroadcastActivity.class);
                            // REORDER_TO_FRONT brings an existing broadcast activity forward
                            // instead of stacking a new one.
                            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            activity.startActivity(intent);
                            activity.showToast("Live stream state restored");
                        }
                    }
                } catch (Exception t) {
                    CrashReporter.instance.logError(t, true);
                }
        }
    }
}
