package app.call2;

// Delayed check after the first non-video packet: if no video packet has
// arrived yet, it notifies the render controller.
public final class RetryFirstFrame implements Runnable {
    public final CallSession session;

    public RetryFirstFrame(CallSession s) {
        session = s;
    }

    @Override
    public final void run() {
        CallSession s = session;
        // A video packet within the 100 ms delay skips this notification.
        if (!s.videoStarted) {
            s.config.renderer.postToUiThread();
        }
    }
}
