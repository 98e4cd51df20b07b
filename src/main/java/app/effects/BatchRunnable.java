/*
 * Deferred board step that passes a board snapshot and a cell list to owner.swapTiles together
 * with the relay.
 */
package app.effects;

import app.bubble.EventRelay;
import app.bubble2.BoardController;
import app.deviceinfo.CrashReporter;

import java.util.ArrayList;

public final class BatchRunnable implements AnimatedRowLayout {
    public final GameConstants owner;
    public final BoardController snapshot;
    public final ArrayList cells;
    public final EventRelay canvas;

    public BatchRunnable(GameConstants owner, BoardController snapshot, ArrayList cells, EventRelay canvas) {
        this.owner = owner;
        this.snapshot = snapshot;
        this.cells = cells;
        this.canvas = canvas;
    }

    @Override
    public final void execute() {
        EventRelay canvas = this.canvas;
        GameConstants owner = this.owner;

        try {
            owner.swapTiles(this.snapshot, this.cells, canvas);
        } catch (Exception exception) {
            // On failure, owner.notifyDone runs before logging, so the relay still gets its
            // completion when the swap stops partway; the exception is not rethrown.
            owner.notifyDone(canvas);
            CrashReporter.instance.logError(exception, true);
        }
    }
}
