package app.call;

import app.call.config.CallConfig;
import app.media.MediaRequest;

/**
 * One call as ActionCallback (type 20) sees it when a connection result arrives: its config, whether
 * it has started and is still active, the view mode it was laid out for and the listener whose
 * state it stops. Each media request handed out for the call is completed here, connected or not.
 */
public final class CallController {
    public final Object lock = new Object();
    public CallConfig config;
    public CallListener listener;
    public boolean started;
    public boolean active;
    public int viewMode;

    public final void complete(MediaRequest request) {
        if (request != null) {
            request.completed = true;
        }
    }

    /** Ends the call: it is no longer started or active. */
    public final void stop() {
        synchronized (lock) {
            started = false;
            active = false;
        }
    }
}
