package org.webrtc;

/**
 * Stand-in for org.webrtc.RendererCommon from WebRTC's Android SDK, which Maven Central does not serve (nor
 * the native engine behind it): only the members that this app calls, keeping what they are given.
 */
public class RendererCommon {
    public interface RendererEvents {
        void onFirstFrameRendered();

        void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation);
    }

    public interface GlDrawer {
        void release();

        /** The app's WebRTC build links the drawer to the view it draws for. */
        default void setSurfaceViewRenderer(TextureViewRenderer renderer) {
        }
    }

    public enum ScalingType { SCALE_ASPECT_FIT, SCALE_ASPECT_FILL, SCALE_ASPECT_BALANCED }
}
