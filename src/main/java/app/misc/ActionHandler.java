package app.misc;

/**
 * Asked to refresh what it shows after an action has changed it.
 */
public interface ActionHandler {
    void refresh();
}
