/*
 * Renderer callbacks with empty bodies, used by setRenderer when initializing a replacement
 * renderer.
 */
package video;

import org.webrtc.RendererCommon;

public final class EmptyRendererEvents implements RendererCommon.RendererEvents {
    @Override
    public final void onFirstFrameRendered() {}

    @Override
    public final void onFrameResolutionChanged(int videoW, int videoH, int rotation) {}
}
