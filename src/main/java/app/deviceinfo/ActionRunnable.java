/*
 * Runs one fixed action chosen by the integer given at construction. 0 refreshes the user in the
 * main activity, 1 ends the process, and 2 asks the inline preview manager to check and show. Any
 * other value raises an exception and logs it through the crash reporter.
 */
package app.deviceinfo;

import R.InlinePreviewManager;

import app.streaming.mux.TaskHandler;
import com.mobile.eris.activity.MainActivity;

public final class ActionRunnable implements Runnable {

    /**
     * Picks the branch taken in run; it is set once in the constructor.
     */
    public final int action;

    public ActionRunnable(int i) {
        this.action = i;
    }

    @Override
    public final void run() {
        switch (this.action) {
            // Assumes the task handler's context is a MainActivity; a failed cast here is not
            // caught.
            case 0:
                ((MainActivity) TaskHandler.getInstance().context).refreshUser();
                return;
            case 1:
                try {
                    // Runtime.exit does not return normally, so the return after it is reached
                    // only if exit throws.
                    Runtime.getRuntime().exit(0);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            case 2:
                try {
                    InlinePreviewManager.getInstance().checkAndShow();
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.log(e, true);
                    return;
                }
            case 3:
                try {
                    // throw null raises a NullPointerException, which the catch turns into a crash
                    // report; the default branch does the same.
                    throw null;
                } catch (Exception e) {
                    CrashReporter.instance.log(e, true);
                    return;
                }
            default:
                try {
                    throw null;
                } catch (Exception e) {
                    CrashReporter.instance.log(e, true);
                    return;
                }
        }
    }
}
