package broadcast;

import app.ui3.JBlockView;
import app.ui3.OverlayItem;
import app.ui3.QueueCallback;

/**
 * A player's move that waits its turn in the overlay's queue (BroadcastQueueManager.trySend).
 * Kind 3 is the block board's: when the queue lets the move through, the board applies it with
 * the action it came with (JBlockView.onResult, 0 rebuilds the board from the sent move).
 */
public final class DelayedAction implements QueueCallback {
    public final Object owner;
    public final int action;
    public final int kind;

    public DelayedAction(Object owner, int action, int kind) {
        this.owner = owner;
        this.action = action;
        this.kind = kind;
    }

    @Override
    public void accept(OverlayItem item) {
        if (kind == 3 && item != null) {
            ((JBlockView) owner).onResult(action, item.model, item.extras);
        }
    }
}
