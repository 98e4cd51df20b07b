package app.audio.buffer;

import android.media.MediaCodec;

import app.audio.SampleFormat;
import app.rtmp.event.SampleCallback;

import java.nio.ByteBuffer;

/**
 * Where the encoder's samples wait on their way to the sender: each buffer decides when a sample is
 * handed on to the callback. While recording, samples are also kept for the recorder.
 */
public abstract class SampleBuffer {
    public SampleFormat format = SampleFormat.SND_16_BIT;
    public boolean recording;

    public void setRecording(boolean recording) {
        this.recording = recording;
    }

    public abstract void write(ByteBuffer data, MediaCodec.BufferInfo info, SampleCallback callback);

    /** A copy of the sample's bytes, so the encoder may reuse its buffer. */
    protected static byte[] copy(ByteBuffer data, MediaCodec.BufferInfo info) {
        ByteBuffer view = data.duplicate();
        view.position(info.offset);
        view.limit(info.offset + info.size);
        byte[] bytes = new byte[info.size];
        view.get(bytes);
        return bytes;
    }
}
