/*
 * Click handler bound to one Order and a ContactAdapter: mode 0 starts a call with the flag set to
 * true, any other mode with it false, and any exception from the call is logged instead of
 * reaching the view system.
 */
package app.ui;

import android.view.View;

import com.mobile.eris.model.Order;

import app.deviceinfo.CrashReporter;

public final class ClickListener implements View.OnClickListener {
    public final int mode;
    public final ContactAdapter selectionHandler;
    public final Order order;

    public ClickListener(ContactAdapter listener, Order selectionHandle, int gameState) {
        this.mode = gameState;
        this.selectionHandler = listener;
        this.order = selectionHandle;
    }


    @Override
    public final void onClick(final View v) {
        // Only 0 is special-cased; the default branch covers every other mode value.
        switch (this.mode) {
            case 0:
                try {
                    ContactAdapter.startCall(selectionHandler, order, true);
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                break;
            default:

                try {
                    ContactAdapter.startCall(selectionHandler, order, false);
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
        }

    }
}
