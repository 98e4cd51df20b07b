package app.call2;

import org.webrtc.RendererCommon;

// Bridge from the WebRTC renderer to the render controller: it fires
// when the first video frame is rendered.
public final class FirstFrameHandler implements RendererCommon.RendererEvents {
    public final CallSession session;

    public FirstFrameHandler(CallSession owner) {
        session = owner;
    }

    @Override
    public final void onFirstFrameRendered() {
        // No try/catch here, so a failure in the controller reaches the renderer's caller.
        // FirstFrameGuard catches it instead.
        session.config.renderer.postToUiThread();
    }

    /**
     * Resolution changes are ignored.
     */
    @Override
    public final void onFrameResolutionChanged(int _w, int _h, int _r) {
    }
}
