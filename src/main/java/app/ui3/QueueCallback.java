package app.ui3;

/** Callback to accept an OverlayItem from a queue channel */
public interface QueueCallback {
    /**
     * trySend calls this while holding the manager's monitor, with the item polled from a channel.
     */
    void accept(OverlayItem item);
}
