package app.effects;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;

/**
 * The game's sound pump: one streaming AudioTrack that DispatchTask kind 23 feeds from the mixer
 * (bridge) on this player's handler. running is true while the track is paused.
 */
public final class AudioPlayer {
    public final SoundMixer bridge = new SoundMixer();
    public final Handler handler;
    public final AudioTrack track;
    // Frames mixed per pass; samples holds them for two channels.
    public final int bufferSamples;
    public final short[] samples;
    // How long the pump waits before polling again while nothing sounds.
    public final long durationMs;
    public boolean playing;
    public boolean running = true;

    public AudioPlayer(Handler handler, int sampleRate, int bufferSamples, long durationMs) {
        this.handler = handler;
        this.bufferSamples = bufferSamples;
        this.samples = new short[bufferSamples * 2];
        this.durationMs = durationMs;
        this.track = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, AudioFormat.CHANNEL_OUT_STEREO,
                AudioFormat.ENCODING_PCM_16BIT, samples.length * 2, AudioTrack.MODE_STREAM);
    }
}
