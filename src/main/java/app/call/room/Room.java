package app.call.room;

/**
 * A group call's room: its local participant and its status (3 once no participant is left).
 */
public final class Room {
    public Participant participant;
    public int status;

    public final void setStatus(int status) {
        this.status = status;
    }
}
