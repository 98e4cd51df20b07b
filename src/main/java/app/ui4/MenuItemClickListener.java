/*
 * Handles clicks in a popup menu for a multi-select controller. One menu id starts a profile
 * report through SceneController, which receives the activity, the stored items, the owner's
 * chat-mode flag and an ActionDispatcher bound to this listener with mode 5.
 */
package app.ui4;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import app.deviceinfo.CrashReporter;
import app.deviceinfo.SceneController;
import com.mobile.eris.activity.BaseActivity;

import java.util.ArrayList;

public final class MenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
    public final MultiSelectController owner;
    public final BaseActivity activity;
    public final ArrayList items;

    public MenuItemClickListener(MultiSelectController owner, BaseActivity activity, ArrayList items) {
        this.owner = owner;
        this.activity = activity;
        this.items = items;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        try {
            // Any other item id does nothing, and any failure while starting the report is logged.
            if (menuItem.getItemId() == 2131364859) {
                (new SceneController(this.activity, this.items, this.owner.inChatMode, new ActionDispatcher(this, 5))).submitProfileReport();
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }

        // Returns false, which reports the click as not consumed to the PopupMenu.
        return false;
    }
}
