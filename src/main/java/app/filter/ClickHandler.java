/*
 * Handles taps on a filter tile and on the dialog's apply and remove buttons for one FilterPanel,
 * using the action code given at construction. Every branch logs exceptions through CrashReporter
 * instead of letting them reach the click dispatcher.
 */
package app.filter;

import app.deviceinfo.CrashReporter;

import android.view.View;

import com.common.nativecall.YuvNative;

public final class ClickHandler implements View.OnClickListener {
    public final int action;
    public final FilterPanel panel;

    public ClickHandler(FilterPanel filterPanel, int action) {
        this.action = action;
        this.panel = filterPanel;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        switch (this.action) {
            case 0:
                // When YuvNative.b() returns true, a message is shown and the dialog is not
                // opened. If the call itself throws, the error is logged and the tap is ignored.
                boolean isX86;
                try {
                    isX86 = YuvNative.b();
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }
                try {
                    if (isX86) {
                        this.panel.activity.showMsg("Filters are not available for x86 devices");
                        return;
                    }
                    FilterPanel.showDialog(this.panel);
                    return;
                } catch (Exception e2) {
                    CrashReporter.instance.logError(e2, true);
                    return;
                }
            // Apply activates the kind, which does nothing if it is already active. It then writes
            // the stored slider values back onto the bars and closes the dialog.
            case 1:
                try {
                    this.panel.addToActive();
                    FilterPanel.syncSliders(this.panel);
                    this.panel.dialog.dismiss();
                    return;
                } catch (Exception e3) {
                    CrashReporter.instance.logError(e3, true);
                    return;
                }
            // Remove, and any code other than 0 or 1, deactivates the kind and closes the dialog.
            // A dialog that was never built throws here, and the error is logged.
            default:
                try {
                    this.panel.removeFromActive();
                    this.panel.dialog.dismiss();
                    return;
                } catch (Exception e4) {
                    CrashReporter.instance.logError(e4, true);
                    return;
                }
        }
    }
}
