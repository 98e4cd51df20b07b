package org.webrtc;

/**
 * Stand-in for org.webrtc.EglBase10Impl from WebRTC's Android SDK, which Maven Central does not serve (nor
 * the native engine behind it): only the members that this app calls, keeping what they are given.
 */
public class EglBase10Impl {
    public static class EglConnection {
        /** Marks the connection side of EGL as set up; without the native engine there is none to set up. */
        public static void a() {
        }
    }
}
