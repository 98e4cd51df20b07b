package org.webrtc;

/**
 * Stand-in for org.webrtc.SdpObserver from WebRTC's Android SDK, which Maven Central does not serve (nor
 * the native engine behind it): only the members that this app calls, keeping what they are given.
 */
public interface SdpObserver {
    void onCreateSuccess(SessionDescription sdp);

    void onSetSuccess();

    void onCreateFailure(String error);

    void onSetFailure(String error);
}
