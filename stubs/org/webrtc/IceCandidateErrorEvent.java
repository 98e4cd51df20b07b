package org.webrtc;

/**
 * Stand-in for org.webrtc.IceCandidateErrorEvent from WebRTC's Android SDK, which Maven Central does not serve (nor
 * the native engine behind it): only the members that this app calls, keeping what they are given.
 */
public final class IceCandidateErrorEvent {
    public final String url;
    public final int errorCode;
    public final String errorText;

    public IceCandidateErrorEvent(String url, int errorCode, String errorText) {
        this.url = url;
        this.errorCode = errorCode;
        this.errorText = errorText;
    }
}
