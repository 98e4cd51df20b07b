package org.webrtc;

/**
 * Stand-in for org.webrtc.VideoSink from WebRTC's Android SDK, which Maven Central does not serve (nor
 * the native engine behind it): only the members that this app calls, keeping what they are given.
 */
public interface VideoSink {
    void onFrame(VideoFrame frame);
}
