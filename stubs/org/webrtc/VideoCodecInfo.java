package org.webrtc;

/**
 * Stand-in for org.webrtc.VideoCodecInfo from WebRTC's Android SDK, which Maven Central does not serve (nor
 * the native engine behind it): only the members that this app calls, keeping what they are given.
 */
public class VideoCodecInfo {
    public final String name;
    public final java.util.Map<String, String> params;

    public VideoCodecInfo(String name, java.util.Map<String, String> params) {
        this.name = name;
        this.params = params;
    }
}
