package app.bubble;

/**
 * Callback that draws with the given Renderer on each call.
 */
public interface DrawCallback {

    void draw(Renderer renderer);

}
