/*
 * Routes a dialog button click to one of three actions on a LiveBroadcastScreen, chosen by caseId.
 * Case 0 finishes the owner's activity. Case 1 and every other value dismiss the dialog, mark the
 * owner's settings as accepted, and then call continueAfterAccept or startAfterAccept
 * respectively. Exceptions in any branch are logged to CrashReporter instead of being thrown.
 */
package R;

import android.content.DialogInterface;

import app.deviceinfo.CrashReporter;

public final class DialogActionListener implements DialogInterface.OnClickListener {
    public final int caseId;
    public final LiveBroadcastScreen owner;

    public DialogActionListener(LiveBroadcastScreen owner, int caseId) {
        this.caseId = caseId;
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.caseId) {
            case 0:
                try {
                    // The activity is finished before the dialog is dismissed, so if finish
                    // throws, the dialog stays open and the error is only logged.
                    this.owner.activity.finish();
                    dialog.dismiss();
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                return;
            case 1:
                try {
                    LiveBroadcastScreen s = this.owner;
                    dialog.dismiss();
                    // Acceptance is stored before the continuation call, so if setAccepted throws,
                    // the continuation never runs.
                    s.settings.setAccepted(Boolean.valueOf(true));
                    s.continueAfterAccept();
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                return;
            default:
                try {
                    LiveBroadcastScreen s = this.owner;
                    dialog.dismiss();
                    s.settings.setAccepted(Boolean.valueOf(true));
                    s.startAfterAccept();
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                return;
        }
    }
}
