/*
 * Renderer event sink that ignores first-frame and resolution-change events, used where renderer
 * init needs an events object.
 */
package app.call;

import org.webrtc.RendererCommon;

public final class EmptyRendererEvents implements RendererCommon.RendererEvents {
    @Override
    public final void onFirstFrameRendered() {
    }

    @Override
    public final void onFrameResolutionChanged(int i2, int i3, int i4) {
    }
}
