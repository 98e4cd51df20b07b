package app.call2;

import app.deviceinfo.CrashReporter;

import org.webrtc.RendererCommon;

// Small guard around first-frame callbacks: it reports that a video
// frame was rendered, and logs any handler failure without crashing.
public final class FirstFrameGuard implements RendererCommon.RendererEvents {
    public final CallSession session;

    public FirstFrameGuard(CallSession s) {
        session = s;
    }

    @Override
    public final void onFirstFrameRendered() {
        try {
            // Failures are logged without rethrowing, so a bad handler cannot break the renderer
            // callback.
            session.config.renderer.postToUiThread();
        } catch (Exception e) {
            CrashReporter.instance.logError(e, false);
        }
    }

    @Override
    public final void onFrameResolutionChanged(int width, int height, int rotation) {
    }
}
