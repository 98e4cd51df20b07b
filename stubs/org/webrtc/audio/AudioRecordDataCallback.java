package org.webrtc.audio;

import java.nio.ByteBuffer;

/**
 * Stand-in for org.webrtc.audio.JavaAudioDeviceModule.SamplesReadyCallback's counterpart in the app's
 * own WebRTC build (not served by Maven Central): called with each buffer of recorded audio.
 */
public interface AudioRecordDataCallback {
    void onAudioDataRecorded(int sampleRate, int numberOfChannels, int numberOfFrames, ByteBuffer data);
}
