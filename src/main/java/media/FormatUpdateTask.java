package media;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.util.Log;

import java.nio.ByteBuffer;

import app.dialog.AppTask;
import app.live.overlay.ThreadPools;
import app.media.EncoderState;
import app.media.RawBuffer;
import net.midezo.yasea.SrsEncoder;

/**
 * The audio transcoder's encoding half, started by the decoder's output drain (TaskDispatcher kind
 * 7) once the decoded PCM's format is known: it opens the AAC encoder (state.decoder, which
 * AppTask kind 2 drains into the temp file) at that sample rate and channel count, starts the
 * encoder's output worker, and feeds it the PCM buffers the drain puts in state.queue until the
 * last one.
 */
public final class FormatUpdateTask implements Runnable {
    public final EncoderState state;
    public int sampleRate;
    public int channelCount;

    public FormatUpdateTask(EncoderState state) {
        this.state = state;
    }

    @Override
    public void run() {
        try {
            MediaFormat format = MediaFormat.createAudioFormat("audio/mp4a-latm", sampleRate, channelCount);
            format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
            format.setInteger(MediaFormat.KEY_BIT_RATE, SrsEncoder.getSupportedAudioBitrate(sampleRate));
            state.decoder = MediaCodec.createEncoderByType("audio/mp4a-latm");
            state.decoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            state.decoder.start();
            ThreadPools.executor.execute(new AppTask(state));
            while (true) {
                RawBuffer buffer = (RawBuffer) state.queue.take();
                int inputIdx = state.decoder.dequeueInputBuffer(-1L);
                if (buffer.last) {
                    state.decoder.queueInputBuffer(inputIdx, 0, 0, buffer.timestamp, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    break;
                }
                ByteBuffer inputBuf = state.decoder.getInputBuffer(inputIdx);
                inputBuf.clear();
                inputBuf.put(buffer.data);
                state.decoder.queueInputBuffer(inputIdx, 0, buffer.data.length, buffer.timestamp, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (state.listener != null) {
                state.listener.onError();
            }
        }
        Log.d("AudioTransCoder", "Encode input worker done.");
    }
}
