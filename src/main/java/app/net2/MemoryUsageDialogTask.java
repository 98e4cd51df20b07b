package app.net2;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.dialog.DialogActionListener;

import android.app.AlertDialog;

import com.mobile.eris.R;
import com.mobile.eris.activity.MainActivity;

/**
 * Shown on the main thread when a request finds the heap nearly full: it tells the memory in
 * use, and its button restarts the app (DialogActionListener action 7).
 */
public final class MemoryUsageDialogTask implements Runnable {
    public final MainActivity activity;
    public final long usedMB;
    public final long maxMB;
    public final long availableMB;

    public MemoryUsageDialogTask(MainActivity activity, long usedMB, long maxMB, long availableMB) {
        this.activity = activity;
        this.usedMB = usedMB;
        this.maxMB = maxMB;
        this.availableMB = availableMB;
    }

    @Override
    public final void run() {
        try {
            new AlertDialog.Builder(activity)
                    .setTitle(AppUtils.getString(R.string.internal_error))
                    .setMessage(usedMB + " / " + maxMB + " MB (" + availableMB + " MB)")
                    .setPositiveButton(AppUtils.getString(R.string.ok), new DialogActionListener(this, 7))
                    .create().show();
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }
}
