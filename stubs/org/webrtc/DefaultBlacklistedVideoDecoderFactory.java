package org.webrtc;

/**
 * Stand-in for org.webrtc.DefaultBlacklistedVideoDecoderFactory from WebRTC's Android SDK, which Maven Central does not serve (nor
 * the native engine behind it): only the members that this app calls, keeping what they are given.
 */
public class DefaultBlacklistedVideoDecoderFactory implements VideoDecoderFactory {
    public final EglBase.Context eglContext;
    public final boolean flip;

    public DefaultBlacklistedVideoDecoderFactory(EglBase.Context eglContext, boolean flip) {
        this.eglContext = eglContext;
        this.flip = flip;
    }

    @Override
    public VideoCodecInfo[] getSupportedCodecs() {
        return new VideoCodecInfo[0];
    }

    /** With no codec engine here no decoder is supported. */
    public boolean isDecoderCodecSupported(String codecName) {
        return false;
    }

    /**
     * Stands for the library's own predicate, merged by the app's shrinker, that tells whether a
     * decoder is on the blacklist; here no decoder is.
     */
    public static boolean a(VideoDecoder decoder) {
        return false;
    }
}
