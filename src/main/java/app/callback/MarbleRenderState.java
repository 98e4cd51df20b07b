package app.callback;

/**
 * The owner CallbackRouter kind 0 hands a loaded string to (update); no caller makes a kind-0
 * router yet.
 */
public interface MarbleRenderState {
    void update(String value);
}
