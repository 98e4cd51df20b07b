package app.call;

/**
 * Told when a stream session has stopped, so its owner can restart or release it.
 */
public interface ShutdownListener {
    void onStop();
}
