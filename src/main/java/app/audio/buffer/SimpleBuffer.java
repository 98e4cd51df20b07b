package app.audio.buffer;

import android.media.MediaCodec;

import app.rtmp.event.SampleCallback;

import java.nio.ByteBuffer;

/**
 * Hands each sample on as it comes, as encoded frames (AAC, H.264) want.
 */
public class SimpleBuffer extends SampleBuffer {
    @Override
    public void write(ByteBuffer data, MediaCodec.BufferInfo info, SampleCallback callback) {
        callback.onSample(copy(data, info), info.presentationTimeUs, (info.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0,
                (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0);
    }
}
