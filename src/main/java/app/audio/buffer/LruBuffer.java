package app.audio.buffer;

import android.media.MediaCodec;

import app.rtmp.event.SampleCallback;

import java.nio.ByteBuffer;

/**
 * Hands each sample on as it comes; when the sender falls behind, its queue drops the oldest
 * waiting samples first (see SampleCallback).
 */
public class LruBuffer extends SimpleBuffer {
    @Override
    public void write(ByteBuffer data, MediaCodec.BufferInfo info, SampleCallback callback) {
        callback.dropOldestWhenFull = true;
        super.write(data, info, callback);
    }
}
