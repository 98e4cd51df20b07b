/*
 * Handles the game options popup. One item refreshes the game with false, one flips the static
 * EngineHolder.soundOn flag and updates the menu entry, and one dismisses the engine's dialog.
 * Handled items return true; unknown items return false, and so do exceptions, after they are
 * logged.
 */
package app.live.ui;

import app.deviceinfo.CrashReporter;

import com.mobile.eris.R;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

public final class MenuItemHandler implements PopupMenu.OnMenuItemClickListener {
    public final PopupMenu menu;
    public final EngineHolder controller;

    public MenuItemHandler(EngineHolder controller, PopupMenu menu) {
        this.controller = controller;
        this.menu = menu;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        try {
            int itemId = menuItem.getItemId();
            EngineHolder moveSender = this.controller;
            if (itemId == R.id.setGameDuration) {
                moveSender.refreshGame(false);
                return true;
            }
            if (itemId == R.id.toggleStickerFont) {
                // soundOn is static, so the toggle is shared by every EngineHolder, not only this
                // controller.
                EngineHolder.soundOn = !EngineHolder.soundOn;
                moveSender.updateSoundMenuItem(menu);
                return true;
            }
            if (itemId == R.id.dismissGameButtons) {
                moveSender.dialog.dismiss();
                return true;
            }
            return false;
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
            return false;
        }
    }
}
