package app.layout;

/**
 * Where a popup, tooltip or snack bar is placed against its anchor view.
 */
public enum Position {
    LEFT,
    TOP,
    BOTTOM,
    CENTER
}
