/*
 * Extends ExoPlayer's MediaCodec audio renderer to copy decoded low-rate mono output buffers. The
 * copy happens only in mode 1 and only when a broadcaster exists with audio enabled. Once the
 * normal renderer has accepted a buffer, its copy is fed into the broadcaster's publisher as
 * speaker audio. The broadcaster is looked up lazily from the activity and cached, and the feed
 * size is worked out on first use.
 */
package R;

import android.content.Context;
import android.media.AudioTrack;
import android.os.Handler;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.audio.AudioSink;
import com.google.android.exoplayer2.audio.DefaultAudioTrackBufferSizeProvider;
import com.google.android.exoplayer2.audio.MediaCodecAudioRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecAdapter;
import com.google.android.exoplayer2.mediacodec.MediaCodecSelector;
import com.google.android.exoplayer2.util.Util;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.broadcast.BroadcasterService;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import app.deviceinfo.CrashReporter;

public final class SpeakerAudioRenderer extends MediaCodecAudioRenderer
{
    public BroadcasterService broadcaster;
    public LiveVideoBroadcastActivity activity;
    /**
     * -1 means not yet computed; after configureBufferSize it holds either a size in bytes or 0
     * when the format does not qualify.
     */
    public int bufferSize;
    public boolean useSpeakerBuffer;

    public AudioSink audioSink;


    public SpeakerAudioRenderer(Context context, MediaCodecSelector mediaCodecSelector, Handler eventHandler, AudioRendererEventListener eventListener, AudioSink audioSink)
    {
        super(context, mediaCodecSelector, eventHandler, eventListener, audioSink);
    }

    public void configureBufferSize(Format format)
    {
        // Runs only while bufferSize is -1, so the first format seen decides eligibility and size
        // for all later buffers.
        if (bufferSize == -1)
        {
            // Only mono at 16 kHz or less qualifies: 16000 Hz mono does, 44100 Hz stereo does not.
            useSpeakerBuffer = (format.sampleRate <= 16000 && format.channelCount == 1);
            if (useSpeakerBuffer)
            {
                int channels = Util.getAudioTrackChannelConfig(format.channelCount);
                int minBufferSize = AudioTrack.getMinBufferSize(format.sampleRate, channels, C.ENCODING_PCM_16BIT);
                int size = Util.getPcmFrameSize(C.ENCODING_PCM_16BIT, format.channelCount);
                DefaultAudioTrackBufferSizeProvider.Builder builder = new DefaultAudioTrackBufferSizeProvider.Builder();
                DefaultAudioTrackBufferSizeProvider provider = builder.build();

                // Uses the provider's default settings for 16-bit PCM, starting from the
                // platform's minimum AudioTrack size for this rate and channel layout, at playback
                // speed 1.0.
                bufferSize = provider.getBufferSizeInBytes(minBufferSize, C.ENCODING_PCM_16BIT, 0, size, format.sampleRate, format.bitrate, 1.0d);
            }
            else
            {
                bufferSize = 0;
            }
        }
    }

    @Override
    public boolean processOutputBuffer(long presentationTimeUs, long elapsedSinceProcessUs, MediaCodecAdapter codecAdapter, ByteBuffer buffer, int bufferIndex, int bufferFlags, int sampleCount, long sampleTimestampUs, boolean isShortSample, boolean endOfStream, Format format) throws ExoPlaybackException
    {
        byte[] speakerBuffer = null;
        try
        {
            if (activity.screen.config.mode == 1 && getBroadcaster() != null && getBroadcaster().serviceHelper.audioEnabled)
            {
                configureBufferSize(format);
                if (useSpeakerBuffer)
                {
                    // fetch and copy buffer content
                    int pos =  buffer.position();
                    ((Buffer) buffer).position(0);
                    // Copies everything from position 0 to the limit, then restores the original
                    // position so the parent call sees the buffer as it was.
                    speakerBuffer = new byte[buffer.remaining()];
                    buffer.get(speakerBuffer);
                    ((Buffer) buffer).position(pos);
                }
            }
        }
        catch (Exception ex)
        {
            CrashReporter.instance.logError(ex, false);
        }

        // The copy is taken before this call because the parent may consume or release the buffer.
        // It is forwarded only when the parent reports the buffer handled, and dropped otherwise.
        boolean success = super.processOutputBuffer(presentationTimeUs, elapsedSinceProcessUs, codecAdapter, buffer, bufferIndex, bufferFlags, sampleCount, sampleTimestampUs, isShortSample, endOfStream, format);
        if (success && speakerBuffer != null)
        {
            BroadcastController info = getBroadcaster().serviceHelper;
            info.publisher.feedSpeakerBuffer(speakerBuffer, bufferSize);
        }

        return success;
    }

    public BroadcasterService getBroadcaster()
    {
        // Cached once found. The lookup prefers the activity's broadcasterService and falls back
        // to getBroadcaster() while a pauseHandler exists; if neither applies it stays null and is
        // retried on the next call.
        if (broadcaster == null)
        {
            if (activity.broadcasterService != null)
            {
                broadcaster = activity.broadcasterService;
            }
            else if (activity.pauseHandler != null && activity.getBroadcaster() != null)
            {
                broadcaster = activity.getBroadcaster();
            }
        }

        return broadcaster;
    }
}
