package app.bubble2;

/**
 * A paged source of board items that the board asks to load its next items (ActionRunnable
 * kind 11). Most sources need no step of their own, so the default does nothing.
 */
public interface ItemSource {
    default void execute() {
    }
}
