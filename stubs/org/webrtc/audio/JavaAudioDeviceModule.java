package org.webrtc.audio;

import android.content.Context;
import android.media.AudioAttributes;

/**
 * Stand-in for org.webrtc.audio.JavaAudioDeviceModule from WebRTC's Android SDK, which Maven Central
 * does not serve (nor the native engine behind it): only the members that this app calls, among
 * them getAudioRecord(), which the app's own WebRTC build adds. It keeps what it is given.
 */
public class JavaAudioDeviceModule {
    public static class Builder {
        private final Context context;
        private AudioRecordDataCallback audioRecordDataCallback;
        private AudioTrackDataCallback audioTrackDataCallback;
        private int sampleRate = 48000;
        private boolean useStereoInput;
        private boolean useStereoOutput;
        private int audioSource;
        private AudioAttributes audioAttributes;

        Builder(Context context) {
            this.context = context;
        }

        public Builder setAudioRecordDataCallback(AudioRecordDataCallback callback) {
            this.audioRecordDataCallback = callback;
            return this;
        }

        public Builder setAudioTrackDataCallback(AudioTrackDataCallback callback) {
            this.audioTrackDataCallback = callback;
            return this;
        }

        public Builder setSampleRate(int sampleRate) {
            this.sampleRate = sampleRate;
            return this;
        }

        public Builder setUseStereoInput(boolean useStereoInput) {
            this.useStereoInput = useStereoInput;
            return this;
        }

        public Builder setUseStereoOutput(boolean useStereoOutput) {
            this.useStereoOutput = useStereoOutput;
            return this;
        }

        public Builder setAudioSource(int audioSource) {
            this.audioSource = audioSource;
            return this;
        }

        public Builder setAudioAttributes(AudioAttributes audioAttributes) {
            this.audioAttributes = audioAttributes;
            return this;
        }

        public JavaAudioDeviceModule createAudioDeviceModule() {
            return new JavaAudioDeviceModule(this);
        }
    }

    public final Context context;
    public final AudioRecordDataCallback audioRecordDataCallback;
    public final AudioTrackDataCallback audioTrackDataCallback;
    public final int sampleRate;
    public final boolean useStereoInput;
    public final boolean useStereoOutput;
    public final int audioSource;
    public final AudioAttributes audioAttributes;
    private final WebRtcAudioRecord audioRecord = new WebRtcAudioRecord();

    JavaAudioDeviceModule(Builder builder) {
        this.context = builder.context;
        this.audioRecordDataCallback = builder.audioRecordDataCallback;
        this.audioTrackDataCallback = builder.audioTrackDataCallback;
        this.sampleRate = builder.sampleRate;
        this.useStereoInput = builder.useStereoInput;
        this.useStereoOutput = builder.useStereoOutput;
        this.audioSource = builder.audioSource;
        this.audioAttributes = builder.audioAttributes;
    }

    public static Builder builder(Context context) {
        return new Builder(context);
    }

    public WebRtcAudioRecord getAudioRecord() {
        return audioRecord;
    }

    /** Whether the microphone is muted; the real module silences the recorded samples. */
    public volatile boolean microphoneMute;

    public void setMicrophoneMute(boolean mute) {
        microphoneMute = mute;
    }

    public void release() {
    }
}
