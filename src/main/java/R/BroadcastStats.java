package R;

/**
 * Counts the server sends with the room's game messages (the <bcc> tag); the screen keeps it as
 * stats.
 */
public final class BroadcastStats {
    public int bccCount;

    public void setBccCount(int count) {
        this.bccCount = count;
    }
}
