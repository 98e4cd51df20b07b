package app.call;

/**
 * Listens to a CallController for its owner; the owner's state says whether the call's work is
 * still running, guarded by the state's lock.
 */
public final class CallListener {
    public Owner owner;

    public static final class Owner {
        public final State state = new State();
    }

    public static final class State {
        public final Object lock = new Object();
        public boolean running;
    }
}
