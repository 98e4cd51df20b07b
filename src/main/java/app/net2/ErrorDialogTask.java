package app.net2;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;

import com.mobile.eris.R;
import com.mobile.eris.activity.BaseActivity;

/**
 * Tells the user, on the main thread, that requests to the server keep failing; ServerCall posts
 * it on every third failure.
 */
public final class ErrorDialogTask implements Runnable {
    public final BaseActivity activity;
    public final Throwable error;

    public ErrorDialogTask(BaseActivity activity, Throwable error) {
        this.activity = activity;
        this.error = error;
    }

    @Override
    public final void run() {
        try {
            if (!activity.isFinishing()) {
                activity.showSnackBar(AppUtils.getString(R.string.no_connection));
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }
}
