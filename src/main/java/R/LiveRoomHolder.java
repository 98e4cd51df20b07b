package R;

/**
 * Holds the live room a filter dialog works on.
 */
public final class LiveRoomHolder {
    public LiveRoom room;
}
