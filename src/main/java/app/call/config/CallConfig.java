package app.call.config;

import app.call.room.Participant;
import app.call.room.Room;
import app.media2.CallViewManager;

/**
 * What a call was set up with: one-to-one or group (with its room), whether it persists through a
 * disconnect, where connection results are reported and the view manager that lays it out.
 */
public final class CallConfig {
    public boolean isGroup;
    public Room room;
    public final Stats stats = new Stats();
    public final Options options = new Options();
    public CallViewManager viewManager;

    public static final class Options {
        public boolean persistent;
    }

    /** Counts the connection results of a group call's participant. */
    public static final class Stats {
        public int connected;
        public int disconnected;

        public void report(Participant participant, boolean isConnected, int code) {
            if (isConnected) {
                connected++;
            } else {
                disconnected++;
            }
        }
    }
}
