package app.broadcast.seats;

import app.deviceinfo.CrashReporter;
import app.ui4.AppSession;

import android.view.View;

public final class DialogClickListener implements View.OnClickListener {
    public final int mode;
    public final ParticipantGrid controller;

    public DialogClickListener(ParticipantGrid controller, int mode) {
        this.mode = mode;
        this.controller = controller;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                ParticipantGrid controller = this.controller;
                try {
                    // The join request is sent only when the current user is neither the
                    // broadcaster nor already a participant, so a tap by a seated user does
                    // nothing.
                    if (!controller.isBroadcaster && !controller.userManager.isParticipant(AppSession.instance.currentUser.getId())) {
                        controller.session.requestJoin();
                    }
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                return;
            default:
                try {
                    this.controller.participantDialog.dismiss();
                    return;
                } catch (Exception e2) {
                    CrashReporter.instance.logError(e2, true);
                    return;
                }
        }
    }
}
