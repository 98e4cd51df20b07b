package app.rtmp.event;

import app.coroutine.AudioCodec;
import app.coroutine.VideoCodec;

/**
 * What a stream carries, as the RTMP sender announces it in its metadata.
 */
public final class EncoderConfig {
    public int width = 720;
    public int height = 1280;
    public int fps = 24;
    public VideoCodec videoCodec = VideoCodec.H264;
    public AudioCodec audioCodec = AudioCodec.AAC;
    public int sampleRate = 44100;
    public boolean stereo;
}
