package app.customgame;

/**
 * Work run once the candy board's first channel has been freed (BroadcastOverlayController.completeTask).
 */
public interface Task {
    void runTask();
}
