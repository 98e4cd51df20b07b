package app.effects;

import app.bubble.EventRelay;

/** Draws a single frame. */
public interface FrameListener {
    /**
     * RenderThread calls this instead of drawing the tile's bitmap.
     */
    void onFrame(EventRelay ctx);
}
