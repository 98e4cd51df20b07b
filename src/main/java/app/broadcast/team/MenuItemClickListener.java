/*
 * Handles a popup-menu choice on the team panel by passing the chosen item id to the relay, then
 * posting a follow-up task to the panel's root view. Any exception is logged and swallowed.
 */
package app.broadcast.team;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import app.bubble.EventRelay;

import app.deviceinfo.CrashReporter;

import app.effects.DispatchTask;

public final class MenuItemClickListener implements PopupMenu.OnMenuItemClickListener {

    public final EventRelay menuHandler;
    public final TeamPanel owner;


    public MenuItemClickListener(TeamPanel teamPanel, EventRelay geRelay) {
        this.owner = teamPanel;
        this.menuHandler = geRelay;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        try {
            int id = menuItem.getItemId();
            menuHandler.onItemClick(id);
            TeamPanel panel = owner;
            // Posting queues DispatchTask on the root view's message queue, so it runs after this
            // click callback returns rather than inside it.
            panel.rootView.post(new DispatchTask(panel,7));
        } catch (Exception ex) {
            CrashReporter.instance.logError(ex, true);
        }
		// Returns false even on success, so the menu event is reported as not consumed.
		return false;
    }
}
