/*
 * Runs one step of the progress dialog of a recording overlay taken from the timer task's payload,
 * chosen by mode. Mode 0 tracks event 165, builds the progress dialog and resets the bar to 0. Any
 * other mode tracks event 166 and dismisses the dialog. It then cancels and clears the overlay's
 * timer, hides the activity's progress bar and starts a new thread running TaskRunnable with code
 * 22. Errors are logged, in the second mode with false as logError's second argument.
 */
package R;

import app.dialog.TaskRunnable;
import app.ui2.DispatchTimerTask;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;

import java.util.Timer;

public final class ProgressRunnable implements Runnable {
    public final int mode;
    public final DispatchTimerTask timerTask;


    public ProgressRunnable(DispatchTimerTask dispatchTimerTask, int i) {
        this.mode = i;
        this.timerTask = dispatchTimerTask;
    }

    @Override
    public final void run() {
        int i = this.mode;
        DispatchTimerTask dispatchTimerTask = this.timerTask;
        switch (i) {
            case 0:
                try {
                    AppUtils.trackEvent(165);
                    RecordingOverlay recordingOverlay = (RecordingOverlay) dispatchTimerTask.payload;
                    RecordingOverlay.showProgressDialog(recordingOverlay);
                    recordingOverlay.progressBar.setProgress(0);
                    return;
                } catch (Exception e2) {
                    CrashReporter.instance.logError(e2, true);
                    return;
                }
            default:
                try {
                    AppUtils.trackEvent(166);
                    RecordingOverlay recordingOverlay2 = (RecordingOverlay) dispatchTimerTask.payload;
                    recordingOverlay2.dialog.dismiss();
                    Timer timer = recordingOverlay2.timer;
                    if (timer != null) {
                        timer.cancel();
                    }
                    // Nulling the field after cancel means the overlay never keeps a cancelled
                    // Timer.
                    recordingOverlay2.timer = null;
                    recordingOverlay2.activity.hideProgressBar();
                    new Thread(new TaskRunnable(recordingOverlay2, 22)).start();
                    return;
                } catch (Exception e3) {
                    CrashReporter.instance.logError(e3, false);
                    return;
                }
        }
    }
}
