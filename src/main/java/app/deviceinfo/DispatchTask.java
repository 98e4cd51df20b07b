/*
 * Runs one of five timer jobs chosen by kind: polling a DownloadManager query and reporting
 * percent progress, posting one of two runnables to the UI thread, dismissing a dialog once an
 * adjust time is more than 1500 ms old, or checking connectivity to restart a stream retry. The
 * three Object fields carry whatever the chosen job needs and are cast back in run. The
 * constructor and the kind must therefore agree on what sits in data, owner and extra, or a cast
 * fails.
 */
package app.deviceinfo;

import android.app.DownloadManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;

import androidx.appcompat.app.AlertDialog;

import app.call.StreamSession;
import app.dialog.TaskRunnable;
import R.LiveBroadcastScreen;
import app.ui4.MultiCallback;

import com.mobile.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.MediaCallActivity;

import java.util.Timer;
import java.util.TimerTask;

public final class DispatchTask extends TimerTask {
    /**
     * Any kind outside 0 to 3 takes the default branch, which expects data to be a
     * MediaCallActivity.
     */
    public final int kind;
    public final Object data, owner, extra;

    /**
     * Kind 0 setup: owner holds the DownloadManager, extra the query and data the callback that
     * receives the percentage.
     */
    public DispatchTask(DownloadManager downloadManager, DownloadManager.Query query, MultiCallback multiCallback) {
        kind = 0;
        owner = downloadManager;
        extra = query;
        data = multiCallback;
    }

    /**
     * Both the AlertDialog for kind 2 and the BaseActivity for kind 3 arrive through the
     * KeyEvent.Callback parameter, which is stored in extra and cast back in run.
     */
    public DispatchTask(int mode_, KeyEvent.Callback key, Object _data, Object _owner) {
        kind = mode_;
        data = _data;
        owner = _owner;
        extra = key;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: {
                try {
                    MultiCallback callback = (MultiCallback) data;
                    DownloadManager downloadManager = (DownloadManager) owner;
                    DownloadManager.Query query = (DownloadManager.Query) extra;
                    // The try-with-resources closes the cursor even when a read or the callback
                    // throws; a query with no matching row makes the reads throw, and the error is
                    // logged.
                    try (Cursor cursor = downloadManager.query(query)) {
                        cursor.moveToFirst();
                        long total = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                        long size = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                        // Bytes are multiplied by 100 as longs before dividing, so large files do
                        // not overflow and the percent truncates: 512 of 2048 bytes gives 51200 /
                        // 2048 = 25. A total size of 0 makes the division throw, and the catch
                        // logs it instead of calling back.
                        callback.onSuccesfull((int) (total * 100L / size));
                    }
                } catch (Exception e) {
                    CrashReporter.instance.log(e, false);
                }
                break;
            }
            case 1: {
                // Posted through the owner activity because run executes on the Timer's own
                // background thread.
                Runnable runnable = new TaskRunnable(this, 17);
                ((BaseActivity) owner).runOnUiThread(runnable);
                break;
            }
            case 2: {
                LiveBroadcastScreen model = (LiveBroadcastScreen) data;
                try {
                    // With lastAdjustTime 10000, a run at 11400 (1400 ms later) returns and one at
                    // 11600 goes on; a null time always returns, so nothing happens until a time
                    // is set.
                    if ((model.lastAdjustTime == null) || ((DateUtils.currentTimeMillis() - model.lastAdjustTime) <= 1500L)) {
                        return;
                    }
                    Timer m_timer = (Timer) owner;
                    // Cancelling the owning Timer stops further runs before the dialog is
                    // dismissed.
                    m_timer.cancel();
                } catch (Exception e) {
                    CrashReporter.instance.log(e, true);
                    return;
                }

                AlertDialog dialog = (AlertDialog) extra;
                try {
                    // The dismiss is skipped while the activity is finishing or destroyed, so the
                    // dialog is not touched as its window goes away.
                    if (!model.activity.isFinishing() && !model.activity.destroyed) {
                        dialog.dismiss();
                    }
                } catch (Exception e) {
                    CrashReporter.instance.log(e, true);
                }
                break;
            }
            case 3: {
                ConnectivityManager check = (ConnectivityManager) owner;
                NetworkInfo net = null;
                try {
                    // A failure reading the network state ends this run without touching the retry
                    // state.
                    net = check.getActiveNetworkInfo();
                } catch (Exception e) {
                    CrashReporter.instance.log(e, true);
                    return;
                }
                StreamSession model = (StreamSession) data;
                try {
                    // On a live connection the pending retry timer is cancelled and cleared, the
                    // counter reset and a new retry scheduled with 2000; otherwise the counter
                    // grows.
                    if ((net != null) && check.getActiveNetworkInfo().isConnected()) {
                        model.retryTimer.cancel();
                        model.retryTimer = null;

                        model.sessionInfo.renderer.showStatusToast();
                        model.retryCount = 0;
                        model.scheduleRetry(2000);
                    } else {
                        model.retryCount += 1;
                        // The toast shows on every second failed check: counts 1 and 3 stay
                        // silent, 2 and 4 show it.
                        if ((model.retryCount % 2) == 0) {
                            BaseActivity a = (BaseActivity) extra;
                            a.showToast(AppUtils.getString(R.string.internetproblem));
                        }
                    }
                } catch (Exception e) {
                    CrashReporter.instance.log(e, true);
                }
                break;
            }
            default: {
                // Like kind 1 this hops to the UI thread, but the activity comes from data rather
                // than owner.
                Runnable runnable = new com.mobile.eris.activity.TaskRunnable(this, 8);
                ((MediaCallActivity) data).runOnUiThread(runnable);
            }
        }
    }
}
