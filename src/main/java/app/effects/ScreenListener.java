package app.effects;

/**
 * Told when the candy board's running animations are done (GameConstants.notifyDone).
 */
public interface ScreenListener {
    void onDone();
}
