package app.net2;

/**
 * A ProfileActions callback written as a task to run once the profile action (block, follow, open
 * a chat) has gone through on the server.
 */
public interface CompletionListener extends ProfileActions {

    void run();

    @Override
    default void onAction() {
        run();
    }
}
