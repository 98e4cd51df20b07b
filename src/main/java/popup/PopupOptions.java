package popup;

/**
 * How a popup appears: animated in and out, and with the screen behind it dimmed. flags holds
 * both as bits.
 */
public final class PopupOptions {
    public static final int ANIMATED = 1;
    public static final int DIMMED = 2;

    public int flags;

    public PopupOptions setAnimated(boolean animated) {
        flags = animated ? flags | ANIMATED : flags & ~ANIMATED;
        return this;
    }

    public PopupOptions setDimmed(boolean dimmed) {
        flags = dimmed ? flags | DIMMED : flags & ~DIMMED;
        return this;
    }
}
