/*
 * A callback invoked with a Renderer and a reset flag when an item changes.
 */
package app.levels;

import app.bubble.Renderer;

public interface SelectionListener {
    void onItemChanged(Renderer mRenderer, boolean reset);
}
