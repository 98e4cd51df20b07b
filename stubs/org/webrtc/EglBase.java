package org.webrtc;

/**
 * Stand-in for org.webrtc.EglBase from WebRTC's Android SDK, which Maven Central does not serve (nor
 * the native engine behind it): only the members that this app calls, keeping what they are given.
 */
public interface EglBase {
    int[] CONFIG_PLAIN = {0x3024, 8, 0x3023, 8, 0x3022, 8, 0x3040, 4, 0x3038};

    interface Context {
        long getNativeEglContext();
    }

    static EglBase create() {
        return new EglBase14Impl(null);
    }

    Context getEglBaseContext();

    void release();
}
