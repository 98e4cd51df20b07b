/*
 * Posted to the UI thread by RefreshTimerTask. It records a tracking event and then refreshes the
 * notification badge counts only when there is a top activity and that activity is not paused.
 */
package app.ui4;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.dialogs.NotificationBadge;
import com.mobile.eris.activity.BaseActivity;

public final class ResumeTask implements Runnable {
    @Override
    public final void run() {
        try {
            AppUtils.trackEvent(238);
            BaseActivity activity = ActivityTracker.getTopActivity();

            // A null or paused top activity ends the run before the fetch, but the event above has
            // already been recorded.
            if ((null == activity || activity.isPaused())) return;

            NotificationBadge.instance.fetchCounts(false);
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }
}
