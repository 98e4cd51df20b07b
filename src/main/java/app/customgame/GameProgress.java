package app.customgame;

/**
 * What the candy board's current level has reached: keyCreated is set once the key piece has been
 * dropped into the key cell.
 */
public final class GameProgress {
    public boolean keyCreated;
}
