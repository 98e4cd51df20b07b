package org.webrtc.audio;

/**
 * Stand-in for org.webrtc.audio.WebRtcAudioRecord of the app's own WebRTC build (not served by Maven
 * Central): the recorder that JavaAudioDeviceModule.getAudioRecord() hands out, with the members that
 * this app calls.
 */
public class WebRtcAudioRecord {
    public boolean initialEchoDisabled;

    public void setInitialEchoDisabled(boolean disabled) {
        this.initialEchoDisabled = disabled;
    }

    public boolean echoMuted;
    public boolean echoShared;

    /** Keeps the echo mode asked for; the stand-in records no audio, so the switch always succeeds. */
    public boolean updateEcho(boolean mute, boolean shared) {
        this.echoMuted = mute;
        this.echoShared = shared;
        return true;
    }

    public boolean released;

    /** Releases the recorder's resources once; a second call finds them released. */
    public void releaseAudioResorcesIfStillNotReleased() {
        released = true;
    }
}
