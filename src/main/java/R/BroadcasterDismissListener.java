/*
 * Handles the dismissal of a dialog on the live broadcast screen. It dismisses the dialog and,
 * when reloadOnDismiss was set at construction, calls applyFilter on the owner for the given
 * service with false.
 */
package R;

import android.content.DialogInterface;

import app.deviceinfo.CrashReporter;

import com.mobile.eris.broadcast.BroadcasterService;

public final class BroadcasterDismissListener implements DialogInterface.OnDismissListener {
    public final LiveBroadcastScreen owner;
    public final boolean reloadOnDismiss;
    public final BroadcasterService service;

    public BroadcasterDismissListener(LiveBroadcastScreen owner, boolean reloadOnDismiss, BroadcasterService service) {
        this.owner = owner;
        this.reloadOnDismiss = reloadOnDismiss;
        this.service = service;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        try {
            if (dialog != null) {
                dialog.dismiss();
            }

            if (reloadOnDismiss) {
                owner.applyFilter(service, false);
            }
        } catch (Exception ex) {
            // Exceptions are logged rather than rethrown, so a failure here does not leave the
            // dismiss callback.
            CrashReporter.instance.logError(ex, true);
        }
    }
}
