/*
 * Handles the crash dialog buttons for a CrashDialogThread. Kind 0, the negative button, records
 * state 1 and dismisses. Any other kind records state 2, dismisses, and submits a forced report
 * built from the owner's error and thread, its summary prefixed "UncaughtException:". Exceptions
 * are printed, not rethrown.
 */
package app.deviceinfo;

import android.content.DialogInterface;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int kind;

    public final CrashDialogThread owner;

    public DialogClickListener(CrashDialogThread dialogThread, int i) {
        this.kind = i;
        this.owner = dialogThread;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        switch (this.kind) {
            case 0:
                try {
                    this.owner.reporter.state = 1;
                    dialogInterface.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            default:
                CrashDialogThread dialogThread = this.owner;
                Throwable error = dialogThread.error;
                CrashReporter crashReporter = dialogThread.reporter;
                try {
                    crashReporter.state = 2;
                    dialogInterface.dismiss();
                    String message = "UncaughtException:" + error.getMessage();
                    Thread thread = dialogThread.thread;
                    // force set to true lets submitReport send when the profile is visible even
                    // with sharing switched off.
                    crashReporter.submitReport(message, CrashReporter.buildReport(thread, error), true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
        }
    }
}
