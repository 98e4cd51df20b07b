/*
 * Answers clicks on a GameDialogController's popup menu items: one item id shows the blocker help,
 * and another refreshes the dialog with the arguments true and false.
 */
package app.customgame;

import app.deviceinfo.CrashReporter;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

public final class MenuItemHandler implements PopupMenu.OnMenuItemClickListener {
    public final GameDialogController owner;

    public MenuItemHandler(GameDialogController owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        try {
            // Returning true tells PopupMenu the click was handled; ids not listed here, and any
            // exception, yield false.
            switch (item.getItemId()) {
                case 2131361938: {
                    GameDialogController.showBlockerHelp(this.owner);
                    return true;
                }
                case 2131361939: {
                    this.owner.refreshDialog(true, false);
                    return true;
                }
                default: {
                    return false;
                }
            }
        }
        catch (Exception exception) {
            CrashReporter.instance.logError(exception, true);
            return false;
        }
    }
}
