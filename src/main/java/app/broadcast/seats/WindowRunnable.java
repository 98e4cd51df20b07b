package app.broadcast.seats;

import app.deviceinfo.CrashReporter;

import android.graphics.drawable.ColorDrawable;
import android.view.WindowManager;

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
                    // FLAG_NOT_TOUCH_MODAL lets touches outside the dialog reach the windows
                    // behind it, and FLAG_NOT_FOCUSABLE keeps focus and key input away from it.
                    controller1.participantDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                    // With no dim and a transparent background, the content behind stays fully
                    // visible around the dialog.
                    controller1.participantDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    controller1.participantDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                    // ADJUST_NOTHING keeps the window from resizing or panning when the soft
                    // keyboard appears.
                    controller1.participantDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
                    return;
                } catch (Exception e2) {
                    CrashReporter.instance.logError(e2, true);
                    return;
                }
        }
    }
}
