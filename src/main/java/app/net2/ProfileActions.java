package app.net2;

/**
 * Told when a profile action that it was handed has gone through.
 */
public interface ProfileActions {

    void onAction();

    /** Told when the action did not go through; nothing by default. */
    default void onActionFailed() {
    }
}
