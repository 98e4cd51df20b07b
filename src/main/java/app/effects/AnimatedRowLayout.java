package app.effects;

/**
 * A step queued after a row of board animations (GameConstants.scheduleAnimations); the render
 * loop runs it once the row has been drawn.
 */
public interface AnimatedRowLayout {
    void execute();
}
