/*
 * Renderer callbacks with empty bodies, passed by startCamera when initializing the view's
 * renderer.
 */
package video;

import org.webrtc.RendererCommon;

public final class DefaultRendererEvents implements RendererCommon.RendererEvents {
    @Override
    public final void onFirstFrameRendered() {}

    @Override
    public final void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation) {}
}
