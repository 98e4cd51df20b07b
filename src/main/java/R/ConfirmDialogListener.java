/*
 * Handles a confirmation dialog's button press, with action choosing what happens and target
 * holding the object acted on. Actions 0 and 1 work on a LiveBroadcastScreen: they dismiss the
 * dialog, resume a stopped stream when flag is set, close a visible filter panel, then show the
 * face mask or the filters. Any other action either finishes a LiveVideoBroadcastActivity or
 * removes the current user from its participant layout.
 */
package R;

import android.content.DialogInterface;

import com.mobile.eris.activity.LiveVideoBroadcastActivity;

import app.ui4.AppSession;
import app.deviceinfo.CrashReporter;

public final class ConfirmDialogListener implements DialogInterface.OnClickListener {
    public final int action;
    public final boolean flag;
    /**
     * Must be a LiveBroadcastScreen for actions 0 and 1 and a LiveVideoBroadcastActivity
     * otherwise. The casts in onClick run outside their try blocks, so a wrong type escapes as a
     * ClassCastException.
     */
    public final Object target;

    public ConfirmDialogListener(int action, Object target, boolean flag) {
        this.action = action;
        this.target = target;
        this.flag = flag;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.action) {
            case 0:
                LiveBroadcastScreen liveBroadcastScreen = (LiveBroadcastScreen) this.target;
                try {
                    dialogInterface.dismiss();
                    // The stream is resumed only when it is not running and flag was set at
                    // construction.
                    if (!liveBroadcastScreen.broadcast.isRunning() && this.flag) {
                        liveBroadcastScreen.getStreamControlHelper().resume();
                    }
                    if (liveBroadcastScreen.filterPanel.isVisible()) {
                        liveBroadcastScreen.handleFilterToggle(true);
                    }
                    liveBroadcastScreen.showFaceMask();
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }
            case 1:
                LiveBroadcastScreen liveBroadcastScreen2 = (LiveBroadcastScreen) this.target;
                try {
                    dialogInterface.dismiss();
                    if (!liveBroadcastScreen2.broadcast.isRunning() && this.flag) {
                        liveBroadcastScreen2.getStreamControlHelper().resume();
                    }
                    if (liveBroadcastScreen2.filterPanel.isVisible()) {
                        liveBroadcastScreen2.handleFilterToggle(true);
                    }
                    liveBroadcastScreen2.showFilters();
                    return;
                } catch (Exception e2) {
                    CrashReporter.instance.logError(e2, true);
                    return;
                }
            default:
                LiveVideoBroadcastActivity liveVideoBroadcastActivity = (LiveVideoBroadcastActivity) this.target;
                try {
                    // flag true finishes the activity; false keeps it open and removes the current
                    // user as a participant. The dialog is dismissed only after either step
                    // succeeds, so a logged failure leaves it open.
                    boolean finishOnly = this.flag;
                    try {
                        if (finishOnly) {
                            liveVideoBroadcastActivity.finish();
                        } else {
                            liveVideoBroadcastActivity.screen.layoutManager.leaveParticipant(AppSession.instance.currentUser.getId(), true);
                        }
                        dialogInterface.dismiss();
                        return;
                    } catch (Exception e3) {
                        CrashReporter.instance.logError(e3, true);
                        return;
                    }
                } catch (Exception e4) {
                    CrashReporter.instance.logError(e4, true);
                    return;
                }
        }
    }
}
