package app.broadcast.seats;

import app.deviceinfo.CrashReporter;

public final class UpdateRunnable implements Runnable {
    public final int mode;
    public final BroadcastSeatManager controller;

    public UpdateRunnable(BroadcastSeatManager controller, int mode) {
        this.mode = mode;
        this.controller = controller;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                try {
                    controller.seatRenderer.initTiles();
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }
            default:
                // This call has no try block, so an exception here escapes run instead of reaching
                // the crash reporter.
                controller.sendSeatsState();
                return;
        }
    }
}
