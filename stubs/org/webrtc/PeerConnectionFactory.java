/*
 * A factory for connections, sources and tracks that stores what it is given and does none of the
 * native work.
 */
package org.webrtc;

import android.content.Context;
import java.util.List;

import org.webrtc.audio.JavaAudioDeviceModule;

/**
 * Stand-in for org.webrtc.PeerConnectionFactory from WebRTC's Android SDK, which Maven Central does not serve (nor
 * the native engine behind it): only the members that this app calls, keeping what they are given.
 */
public class PeerConnectionFactory {
    public static class InitializationOptions {
        public final Context applicationContext;

        InitializationOptions(Context applicationContext) {
            this.applicationContext = applicationContext;
        }

        public static Builder builder(Context applicationContext) {
            return new Builder(applicationContext);
        }

        public static class Builder {
            private final Context applicationContext;

            Builder(Context applicationContext) {
                this.applicationContext = applicationContext;
            }

            public InitializationOptions createInitializationOptions() {
                return new InitializationOptions(applicationContext);
            }
        }
    }

    public static class Options {
        public int networkIgnoreMask;
        public boolean disableEncryption;
        public boolean disableNetworkMonitor;
    }

    public static class Builder {
        private Options options;
        private VideoEncoderFactory videoEncoderFactory;
        private VideoDecoderFactory videoDecoderFactory;
        private JavaAudioDeviceModule audioDeviceModule;

        public Builder setOptions(Options options) {
            this.options = options;
            return this;
        }

        public Builder setVideoEncoderFactory(VideoEncoderFactory factory) {
            this.videoEncoderFactory = factory;
            return this;
        }

        public Builder setVideoDecoderFactory(VideoDecoderFactory factory) {
            this.videoDecoderFactory = factory;
            return this;
        }

        public Builder setAudioDeviceModule(JavaAudioDeviceModule audioDeviceModule) {
            this.audioDeviceModule = audioDeviceModule;
            return this;
        }

        public PeerConnectionFactory createPeerConnectionFactory() {
            if (initializationOptions == null) {
                throw new IllegalStateException("PeerConnectionFactory.initialize was not called before creating a PeerConnectionFactory.");
            }
            return new PeerConnectionFactory(options, videoEncoderFactory, videoDecoderFactory, audioDeviceModule);
        }
    }

    static InitializationOptions initializationOptions;

    public final Options options;
    public final VideoEncoderFactory videoEncoderFactory;
    public final VideoDecoderFactory videoDecoderFactory;
    public final JavaAudioDeviceModule audioDeviceModule;
    public boolean disposed;

    PeerConnectionFactory(Options options, VideoEncoderFactory videoEncoderFactory, VideoDecoderFactory videoDecoderFactory,
            JavaAudioDeviceModule audioDeviceModule) {
        this.options = options;
        this.videoEncoderFactory = videoEncoderFactory;
        this.videoDecoderFactory = videoDecoderFactory;
        this.audioDeviceModule = audioDeviceModule;
    }

    /**
     * WebRTC loads and starts its native library here; this stub only stores the options, so that
     * the builder's check passes.
     */
    public static void initialize(InitializationOptions options) {
        initializationOptions = options;
    }

    public static Builder builder() {
        return new Builder();
    }

    public PeerConnection createPeerConnection(List iceServers, PeerConnection.Observer observer) {
        // The ICE servers are ignored, and the factory's options and codec factories are not
        // passed to the connection.
        return new PeerConnection(observer);
    }

    public void dispose() {
        disposed = true;
    }

    public VideoSource createVideoSource(boolean isScreencast) {
        return new VideoSource();
    }

    public AudioSource createAudioSource(MediaConstraints constraints) {
        return new AudioSource();
    }

    public VideoTrack createVideoTrack(String id, VideoSource source) {
        // The source is not kept, so the track is not tied to it.
        return new VideoTrack(id);
    }

    public AudioTrack createAudioTrack(String id, AudioSource source) {
        return new AudioTrack(id);
    }
}
