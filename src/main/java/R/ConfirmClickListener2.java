/*
 * Runs the action behind a confirmation button of the live broadcast presenter for one target user
 * id, chosen by mode. Mode 0 opens the note dialog for that id. Any other mode sends a request
 * with code 414 and empty text to the server, then records status 2 for the id in the static
 * statusByTarget map. Both paths then dismiss the presenter's dialog, and exceptions are logged
 * rather than rethrown.
 */
package R;

import android.view.View;

import app.deviceinfo.CrashReporter;

public final class ConfirmClickListener2 implements View.OnClickListener {
    public final int mode;
    public final LiveBroadcastPresenter presenter;
    public final Long userId;

    public ConfirmClickListener2(LiveBroadcastPresenter liveBroadcastPresenter, Long userId, int mode) {
        this.mode = mode;
        this.presenter = liveBroadcastPresenter;
        this.userId = userId;
    }

    @Override
    public final void onClick(View view) {
        int i = this.mode;
        LiveBroadcastPresenter liveBroadcastPresenter = this.presenter;
        Long targetId = this.userId;
        switch (i) {
            case 0:
                try {
                    LiveBroadcastPresenter.showNoteDialog(liveBroadcastPresenter, targetId);
                    // Dismissal comes last, so a failure in showNoteDialog leaves the dialog open.
                    liveBroadcastPresenter.dialog.dismiss();
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }
            default:
                try {
                    liveBroadcastPresenter.promptHelper.sendToServer(targetId, "", 414);
                    ChatCommandHandler.statusByTarget.put(targetId, 2);
                    liveBroadcastPresenter.dialog.dismiss();
                    return;
                } catch (Exception e2) {
                    CrashReporter.instance.logError(e2, true);
                    return;
                }
        }
    }
}
