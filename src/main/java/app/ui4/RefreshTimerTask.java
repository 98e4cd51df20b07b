package app.ui4;

import com.mobile.eris.activity.MainActivity;

import app.deviceinfo.CrashReporter;
import app.streaming.mux.TaskHandler;

import java.util.TimerTask;

/**
 * Timer task whose work depends on mode: 0 runs one pass of the socket's message queue (each
 * queued message is resent or dropped), and any other value schedules a ResumeTask on the UI thread.
 */
public final class RefreshTimerTask extends TimerTask {
    public final int mode;

    public RefreshTimerTask(int mode) {
        this.mode = mode;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                try {
                    ((MainActivity) TaskHandler.getInstance().context).getWebSocket().messageQueue.retryPending();
                } catch (Throwable exc) {
                    // A failed ping is logged with the false flag, while a failed resume schedule
                    // uses true.
                    CrashReporter.instance.logError(exc, false);
                }
            }
            break;
            default: {
                try {
                    // TimerTask runs on the timer thread, so UI work goes through runOnUiThread. A
                    // null context skips it.
                    if (null != (MainActivity) TaskHandler.getInstance().context) {
                        ((MainActivity) TaskHandler.getInstance().context).runOnUiThread(new ResumeTask());
                    }
                } catch (Throwable exc) {
                    CrashReporter.instance.logError(exc, true);
                }
            }
        }
    }
}
