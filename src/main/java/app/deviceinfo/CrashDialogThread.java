/*
 * Shows the crash prompt on a thread of its own. run prepares a Looper so an AlertDialog can be
 * built and shown away from the main thread, then loops to deliver the dialog's events. The
 * negative button gets DialogClickListener kind 0, the positive button gets kind 1, and a
 * DismissCallback receives the top activity. Those listeners read the reporter, error and thread
 * fields to record the choice and submit the report.
 */
package app.deviceinfo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;

import app.callback.DismissCallback;
import app.ui4.ActivityTracker;

import com.mobile.eris.activity.BaseActivity;

public final class CrashDialogThread extends Thread {
    public final CrashReporter reporter;

    public final Throwable error;
    public final Thread thread;

    public CrashDialogThread(CrashReporter crashReporter, Throwable error, Thread thread) {
        this.reporter = crashReporter;
        this.error = error;
        this.thread = thread;
    }

    @Override
    public void run() {

        try {
            Looper.prepare();
            // The state resets to 0 before the prompt appears; the buttons later set it to 1
            // (negative) or 2 (positive).
            this.reporter.state = 0;
            AlertDialog.Builder builder;
            BaseActivity activityTracker = ActivityTracker.getTopActivity();
            builder = new AlertDialog.Builder(activityTracker, 2132017570);
            builder.setTitle(AppUtils.getString(2131951738));
            builder.setMessage(AppUtils.getString(2131951735));
            builder.setNegativeButton(AppUtils.getString(2131952460), new DialogClickListener(this, 0));
            builder.setPositiveButton(AppUtils.getString(2131951736), new DialogClickListener(this, 1));
            Dialog alertDialog = builder.create();
            alertDialog.setOnDismissListener(new DismissCallback(this, activityTracker));
            alertDialog.show();

            // Looper.loop blocks until the looper quits, so run stays here while the dialog is
            // alive.
            Looper.loop();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
