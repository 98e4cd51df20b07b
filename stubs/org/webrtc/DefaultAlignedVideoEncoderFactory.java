package org.webrtc;

/**
 * Stand-in for org.webrtc.DefaultAlignedVideoEncoderFactory from WebRTC's Android SDK, which Maven Central does not serve (nor
 * the native engine behind it): only the members that this app calls, keeping what they are given.
 */
public class DefaultAlignedVideoEncoderFactory implements VideoEncoderFactory {
    public final EglBase.Context eglContext;
    public final ResolutionAdjustment resolutionAdjustment;
    public Integer keyFrameIntervalSec;

    public DefaultAlignedVideoEncoderFactory(EglBase.Context eglContext, boolean enableIntelVp8Encoder,
            boolean enableH264HighProfile, ResolutionAdjustment resolutionAdjustment) {
        this.eglContext = eglContext;
        this.resolutionAdjustment = resolutionAdjustment;
    }

    /** The app's WebRTC build lets the encoders' keyframe interval be set, in seconds. */
    public void setKeyFrameIntervalSec(Integer seconds) {
        this.keyFrameIntervalSec = seconds;
    }

    @Override
    public VideoCodecInfo[] getSupportedCodecs() {
        return new VideoCodecInfo[0];
    }
}
