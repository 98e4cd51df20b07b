package org.webrtc;

/**
 * Stand-in for org.webrtc.ResolutionAdjustment from WebRTC's Android SDK, which Maven Central does not serve (nor
 * the native engine behind it): only the members that this app calls, keeping what they are given.
 */
public enum ResolutionAdjustment {
    NONE(1), MULTIPLE_OF_2(2), MULTIPLE_OF_4(4), MULTIPLE_OF_8(8), MULTIPLE_OF_16(16);

    private final int value;

    ResolutionAdjustment(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
