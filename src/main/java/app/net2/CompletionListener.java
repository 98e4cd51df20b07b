package app.net2;

/**
 * Told once a profile action (ProfileActions: block, follow, open a chat) has gone through on the
 * server.
 */
public interface CompletionListener {

    void run();
}
