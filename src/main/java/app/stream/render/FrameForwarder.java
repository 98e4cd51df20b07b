package app.stream.render;

import app.broadcast.seats.SeatUpdateListener;

/**
 * Held by a CustomSurfaceViewRenderer; a restarted capture (ActionCallback kind 21) points it at the
 * stats collector's seat listener.
 */
public final class FrameForwarder {
    // The listener the renderer's frames are reported to; null until a capture restarts.
    public SeatUpdateListener target;
}
