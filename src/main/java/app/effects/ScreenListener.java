package app.effects;

/**
 * Told when the candy board's running animations have finished (GameConstants.notifyDone).
 */
public interface ScreenListener {
    void onFinished();
}
