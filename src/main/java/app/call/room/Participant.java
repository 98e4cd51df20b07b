package app.call.room;

/**
 * The local side of a group call room; activeCount is how many participants are still active.
 */
public final class Participant {
    public int activeCount;
}
