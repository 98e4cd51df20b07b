package org.webrtc;

/**
 * Stand-in for org.webrtc.EglBase14Impl from WebRTC's Android SDK, which Maven Central does not serve (nor
 * the native engine behind it): only the members that this app calls, keeping what they are given.
 */
public class EglBase14Impl implements EglBase {
    public static class EglConnection {
        /** Marks the connection side of EGL as set up; without the native engine there is none to set up. */
        public static void b() {
        }
    }

    private final EglBase.Context context;

    public EglBase14Impl(EglBase.Context sharedContext) {
        this.context = sharedContext != null ? sharedContext : () -> 0L;
    }

    @Override
    public EglBase.Context getEglBaseContext() {
        return context;
    }

    @Override
    public void release() {
    }
}
