/*
 * Runnable that, when run, asks the owning BoardController's LiveBroadcastController controls to
 * act on one TileCell: action 0 only hides it, and any other action removes it and then hides it.
 * Failures are logged with true instead of propagating.
 */
package app.levels;

import app.bubble2.BoardController;
import app.deviceinfo.CrashReporter;
import app.game2.TileCell;
import app.live.ui.LiveBroadcastController;

public final class EntryTask implements Runnable {

    public final int action;
	public final BoardController owner;
    public final TileCell entry;

    public EntryTask(BoardController owner, TileCell entry, int action) {
		this.action = action;
		this.owner = owner;
		this.entry = entry;
	}

    public final void run() {
        switch (this.action) {
            case 0:
                try {
                    ((LiveBroadcastController) this.owner.context).controls.hideEntry(this.entry);
                } catch (Exception exception) {
                    CrashReporter.instance.logError(exception, true);
                }
                break;
            default:
				TileCell entry = this.entry;
				BoardController owner = this.owner;
				// Removal comes before hiding; if removal throws, hiding is skipped.
				try {
					((LiveBroadcastController) owner.context).controls.removeEntry(entry);
					((LiveBroadcastController) owner.context).controls.hideEntry(entry);
				} catch (Exception exception) {
					CrashReporter.instance.logError(exception, true);
				}
				break;
        }
    }
}
