package app.ui3;

import java.util.LinkedList;

/**
 * A queue channel with pending items, a busy flag and the last send time.
 */
public final class ChannelState {
    /**
     * busy blocks sends until released or timed out; lastSentTime, in epoch millis, drives that
     * timeout.
     */
    public boolean busy;
    public long lastSentTime;
    public LinkedList pending;
}
