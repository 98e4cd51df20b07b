/*
 * Handles the board's options popup menu: one item reloads the board, one flips the shared sound
 * flag and rebuilds the menu, and one dismisses the board's dialog.
 */
package app.broadcast.ui;

import app.deviceinfo.CrashReporter;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

public final class MenuItemHandler
    implements androidx.appcompat.widget.PopupMenu.OnMenuItemClickListener
{

    public MenuItemHandler(BoardController boardcontroller, PopupMenu popupmenu)
    {
        super();
        menu = popupmenu;
        
        screen = boardcontroller;

    }

    public final boolean onMenuItemClick(MenuItem menuitem) {
		try {
			switch (menuitem.getItemId()) {
			case 0x7f0a0090:
				screen.reload(false);
				return true;

			case 0x7f0a0091:
				// The flag is static, so the toggle applies to every board, and GameStartTask
				// copies it into the sound player.
				BoardController.soundOn = !BoardController.soundOn;
				screen.setupMenu(menu);
				return true;

			case 0x7f0a008f:
				screen.dialog.dismiss();
				return true;
			}
			// Unknown ids and caught exceptions return false, so the menu treats the click as
			// unhandled.
			return false;

		} catch (Exception exception) {
			CrashReporter.instance.logError(exception, true);
		}

		return false;
	}

	public final BoardController screen;
	public final PopupMenu menu;
}
