package org.webrtc;

/**
 * Stand-in for org.webrtc.HardwareVideoEncoderFactory from WebRTC's Android SDK, which Maven Central does not serve (nor
 * the native engine behind it): only the members that this app calls, keeping what they are given.
 */
public class HardwareVideoEncoderFactory implements VideoEncoderFactory {
    public final EglBase.Context sharedContext;

    public HardwareVideoEncoderFactory(EglBase.Context sharedContext, boolean enableIntelVp8Encoder, boolean enableH264HighProfile) {
        this.sharedContext = sharedContext;
    }

    /** With no codec engine here there is no hardware encoder to offer. */
    @Override
    public VideoCodecInfo[] getSupportedCodecs() {
        return new VideoCodecInfo[0];
    }

    public boolean onlyHardwareAccelerated;

    public void setOnlyHardwareAccelerated(boolean only) {
        this.onlyHardwareAccelerated = only;
    }
}
