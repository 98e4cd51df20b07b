package app.call2;

// Delayed callback that notifies the render controller after the first
// packet has arrived.
public final class FrameRefresh implements Runnable {
    public final CallSession session;

    public FrameRefresh(CallSession sess) {
        session = sess;
    }

    @Override
    public final void run() {
        // Runs 2 s after any first packet, audio or video, without checking state.
        session.config.renderer.postToUiThread();
    }
}
