package app.media2;

import org.webrtc.MediaConstraints;

/**
 * Set up once per RtcManager before its first peer connection: the settings that every audio
 * source of the calls is made with.
 */
public final class SslInitializer {
    /** The audio processing asked of WebRTC: echo cancellation, gain control, noise suppression, high-pass. */
    public static final class Config {
        public final MediaConstraints audioConstraints = new MediaConstraints();
    }

    public Config value;

    public static Config initialize() {
        Config config = new Config();
        config.audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair("googEchoCancellation", "true"));
        config.audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair("googAutoGainControl", "true"));
        config.audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair("googNoiseSuppression", "true"));
        config.audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair("googHighpassFilter", "true"));
        return config;
    }
}
