package app.live.model;

/** A game overlay's popup (PopupHolder.content); EventRelay asks whether it is open. */
public class Popup {
    public boolean open;

    // Whether the popup is open.
    public boolean isOpen() {
        return open;
    }
}
