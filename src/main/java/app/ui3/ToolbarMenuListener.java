/*
 * Routes clicks from a popup menu to WordGameManager by item id. It returns true for the three
 * handled ids, and false for any other id or when a step throws.
 */
package app.ui3;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;

public final class ToolbarMenuListener implements PopupMenu.OnMenuItemClickListener {

    public final WordGameManager owner;

    public ToolbarMenuListener(WordGameManager owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {

        try {

            int itemId = item.getItemId();
            WordGameManager owner = this.owner;
            switch (itemId) {
                case 2131361991:
                    WordGameManager.showHelpDialog(owner);
                    return true;
                case 2131361992:
                    // A restart happens only when the round is over: the turn timer is cancelled
                    // and isRunning cleared before chargeAndStart. Otherwise a snackbar is shown,
                    // and the click still counts as handled.
                    if (owner.isRoundOver()) {
                        owner.cancelTurnTimer();
                        owner.isRunning = false;
                        WordGameManager.chargeAndStart(owner);
                        return true;
                    }
                    owner.activity.showSnackBar(AppUtils.getString(2131952230));
                    return true;
                case 2131361993:
                    // The turn timer is stopped before the confirmation dialog opens.
                    owner.cancelTurnTimer();
                    WordGameManager.showConfirmDialog(owner);
                    return true;
                default:
                    return false;
            }

        } catch (Exception e) {
            CrashReporter
                    .instance.logError(e, true);
        }

        return false;
    }
}
