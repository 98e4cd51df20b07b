package common;

import app.deviceinfo.CrashDialogThread;
import app.deviceinfo.CrashReporter;

/**
 * The default handler of uncaught exceptions, set by every screen as it is created. It shows the
 * crash dialog on a thread of its own (CrashDialogThread), waits until the user has answered it
 * (CrashReporter.state leaves 0: 1 declines, 2 sends the report), then ends the process.
 */
public final class CrashHandler implements Thread.UncaughtExceptionHandler {

    @Override
    public void uncaughtException(Thread thread, Throwable error) {
        try {
            CrashReporter reporter = CrashReporter.instance;
            reporter.state = 0;
            new CrashDialogThread(reporter, error, thread).start();
            // The dialog thread sets the state when a button is pressed; nothing else ends the wait.
            while (reporter.state == 0) {
                Thread.sleep(200);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(10);
    }
}
