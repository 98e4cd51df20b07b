/*
 * Dispatches the broadcast overlay's popup menu items to the session controller by menu item id.
 * Four ids are handled: one pauses the player for the current mode, one applies mode change 1, one
 * finishes the session, and the last gates an action on the mode code. For that last id, a
 * disallowed mode shows the requirement message at once; otherwise RequirementChecker runs with
 * the current stats id and an ActionAdapter of code 0, which shows the same message. Unknown ids
 * and errors return false, so the menu treats the click as unhandled.
 */
package app.ui3;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import app.deviceinfo.CrashReporter;
import app.ui4.RequirementChecker;

public final class MenuItemHandler implements PopupMenu.OnMenuItemClickListener {
    public final BroadcastOverlayController owner;

    public MenuItemHandler(BroadcastOverlayController broadcastOverlayController) {
        this.owner = broadcastOverlayController;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        BroadcastOverlayController broadcastOverlayController = this.owner;
        try {
            int itemId = menuItem.getItemId();
            if (itemId == 2131361960) {
                // If the session is in neither bb nor cc mode, nothing is paused, but the click
                // still counts as handled.
                if (broadcastOverlayController.broadcastSession.isBbMode()) {
                    broadcastOverlayController.broadcastSession.flags.current().pause();
                } else if (broadcastOverlayController.broadcastSession.isCcMode()) {
                    broadcastOverlayController.broadcastSession.cameraMode.active().player.pause();
                }
                return true;
            }
            if (itemId == 2131361991) {
                broadcastOverlayController.broadcastSession.applyModeChange(1, true);
                return true;
            }
            if (itemId == 2131361992) {
                broadcastOverlayController.broadcastSession.finishSession(true);
                return true;
            }
            if (itemId != 2131361993) {
                return false;
            }
            // The requirement message is shown straight away when the mode code is not allowed,
            // without asking RequirementChecker.
            if (!SessionController.isAllowed(broadcastOverlayController.broadcastSession.modeCode)) {
                broadcastOverlayController.showRequirementMessage();
                return true;
            }
            RequirementChecker.instance.check(broadcastOverlayController.getCurrentStats().id, new ActionAdapter(broadcastOverlayController, 0));
            return true;
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
            return false;
        }
    }
}
