/*
 * Click handler whose mode, fixed at construction, picks the action: mode 0 opens the seat
 * manager's seat dialog, and any other mode shows a confirmation dialog with a string resource and
 * a CallbackRouter built from this listener.
 */
package app.broadcast.seats;

import app.callback.CallbackRouter;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.dialogs.AppDialogs;

import android.view.View;

public final class ConfirmClickListener implements View.OnClickListener {
    public final int mode;
    public final BroadcastSeatManager controller;

    public ConfirmClickListener(BroadcastSeatManager controller, int mode) {
        this.mode = mode;
        this.controller = controller;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                try {
                    controller.showSeatDialog(true);
                    return;
                } catch (Exception e) {
                    // Failures are logged to the crash reporter instead of thrown, so a dialog
                    // that fails to open leaves the click with no visible effect.
                    CrashReporter.instance.logError(e, true);
                    return;
                }
            default:
                try {
                    AppDialogs dialogs = AppDialogs.INSTANCE;
                    AppDialogs.showConfirm(null, AppUtils.getString(2131951873), new CallbackRouter(this, 24));
                    return;
                } catch (Exception e2) {
                    CrashReporter.instance.logError(e2, true);
                    return;
                }
        }
    }
}
