/*
 * Handles clicks on broadcast overlay controls for one of four codes. Code 0 opens the game dialog
 * of the screen-mode session when live mode is on and isSvMode holds; otherwise it sets up the
 * team panel with the current stats. Code 3 and any other code reopen the mode dialog for the
 * current mode code. Codes 1 and 2 only dereference matchSession, which throws a
 * NullPointerException when it is null, and only code 2 catches and logs that.
 */
package app.ui3;

import android.view.View;

import app.broadcast.team.TeamPanel;
import app.deviceinfo.CrashReporter;

public final class ClickHandler implements View.OnClickListener {
    public final int type;
    public final BroadcastOverlayController owner;

    public ClickHandler(BroadcastOverlayController broadcastOverlayController, int type) {
        this.type = type;
        this.owner = broadcastOverlayController;
    }

    @Override
    public final void onClick(View view) {
        BroadcastOverlayController broadcastOverlayController = this.owner;
        switch (this.type) {
            case 0:
                try {
                    SessionController sessionController = broadcastOverlayController.broadcastSession;
                    // The team panel path runs if live is off or the mode is not sv; the game
                    // dialog needs both to hold.
                    if (!sessionController.liveEnabled || !sessionController.isSvMode()) {
                        // teamState.worker is cast to TeamPanel, so any other worker type throws
                        // here and is logged below.
                        TeamPanel teamPanel = (TeamPanel) sessionController.teamState.worker;
                        BaseState currentStats = broadcastOverlayController.getCurrentStats();
                        teamPanel.setup(currentStats, null);
                    } else {
                        sessionController.screenMode.getSession().controls.openGameDialog();
                    }
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                break;
            case 1:
                broadcastOverlayController.broadcastSession.matchSession.getClass();
                break;
            case 2:
                try {
                    broadcastOverlayController.broadcastSession.matchSession.getClass();
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                break;
            default:
                try {
                    SessionController sessionController = broadcastOverlayController.broadcastSession;
                    sessionController.showModeDialog(sessionController.modeCode);
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                break;
        }
    }
}
