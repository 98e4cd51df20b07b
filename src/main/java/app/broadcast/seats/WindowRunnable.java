package app.broadcast.seats;

import app.deviceinfo.CrashReporter;

import android.graphics.drawable.ColorDrawable;

/**
 * mode 0 resizes the grid to the stored height; any other mode sets up the participant dialog
 * window.
 */
public final class WindowRunnable implements Runnable {
    public final int mode;
    public final ParticipantGrid controller;

    public WindowRunnable(ParticipantGrid controller, int mode) {
        this.mode = mode;
        this.controller = controller;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                try {
                    ParticipantGrid controller = this.controller;
                    controller.presenter.adjustLayoutForKeyboard(controller.gridHeight, true);
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }
            default:
                ParticipantGrid controller1 = this.controller;
                try {
                    // All window changes must run after the dialog has a window; a null window is
                    // logged, not thrown.
                    controller1.participantDialog.getWindow().addFlags(131112);
                    controller1.participantDialog.getWindow().clearFlags(2);
                    controller1.participantDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                    controller1.participantDialog.getWindow().setSoftInputMode(48);
                    return;
                } catch (Exception e2) {
                    CrashReporter.instance.logError(e2, true);
                    return;
                }
        }
    }
}
