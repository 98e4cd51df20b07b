package app.face;

import app.bubble2.EventCallback;
import app.streaming.mux.TaskHandler;

/**
 * An event waiting on a frame: once the frame has gone to the encoder, its callback is told.
 */
public final class MarbleRenderState {
    public EventCallback callback;
    public TaskHandler event;
}
