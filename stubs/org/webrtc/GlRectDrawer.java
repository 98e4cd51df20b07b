package org.webrtc;

/**
 * Stand-in for org.webrtc.GlRectDrawer from WebRTC's Android SDK, which Maven Central does not serve (nor
 * the native engine behind it): only the members that this app calls, keeping what they are given.
 */
public class GlRectDrawer implements RendererCommon.GlDrawer {
    @Override
    public void release() {
    }
}
