/*
 * Each write appends the copied sample bytes to pending, then cuts off as many whole frames as it
 * holds and passes them to the callback, keeping the remainder for the next call. Writes are
 * synchronized because pending and the running timestamp persist between calls.
 */
package app.audio.buffer;

import android.media.MediaCodec;

import app.rtmp.event.SampleCallback;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

/**
 * Collects raw audio and hands it on in whole frames of 1024 samples per channel, each stamped
 * with the time of its first sample.
 */
public class FifoBuffer extends SampleBuffer {
    private static final int SAMPLES_PER_FRAME = 1024;

    public int sampleRate = 44100;
    public boolean stereo;
    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
    /**
     * -1 means no time yet; it is taken from the first buffer and afterwards only advanced frame
     * by frame.
     */
    private long pendingStartUs = -1;

    private int frameBytes() {
        return SAMPLES_PER_FRAME * (stereo ? 2 : 1) * format.bytesPerSample;
    }

    @Override
    public synchronized void write(ByteBuffer data, MediaCodec.BufferInfo info, SampleCallback callback) {
        if (pendingStartUs < 0) {
            pendingStartUs = info.presentationTimeUs;
        }
        byte[] bytes = copy(data, info);
        pending.write(bytes, 0, bytes.length);
        int frame = frameBytes();
        byte[] all = pending.toByteArray();
        int offset = 0;
        int bytesPerSecond = sampleRate * (stereo ? 2 : 1) * format.bytesPerSample;
        while (all.length - offset >= frame) {
            byte[] out = new byte[frame];
            System.arraycopy(all, offset, out, 0, frame);
            callback.onSample(out, pendingStartUs, false, false);
            // Stereo 16-bit at 44100 Hz: 4096 bytes over 176400 bytes per second, 23219 µs after
            // truncation.
            pendingStartUs += frame * 1_000_000L / bytesPerSecond;
            offset += frame;
        }
        pending.reset();
        pending.write(all, offset, all.length - offset);
    }
}
