package app.ui;

/**
 * A game overlay's popup: content is the popup itself (asked whether it is open) and helper the
 * PopupHelper whose dialog is made to take focus and input.
 */
public final class PopupHolder {
    public Object content;
    public Object helper;
}
