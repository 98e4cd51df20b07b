/*
 * Decodes an AAC track from a MediaExtractor into 16-bit PCM chunks on a background thread and
 * pushes them onto a static stack shared by all instances. start builds the decoder format with a
 * hand-built AudioSpecificConfig, starts the MediaCodec, then launches the runnable that calls
 * decode. decode loops until stopped or end of stream, idles while the manager reports paused, and
 * converts between mono and stereo to match SrsEncoder's supported channel count. On exit it stops
 * and releases the codec and extractor and signals completion to the manager.
 */
package net.midezo.yasea;

import app.deviceinfo.AppUtils;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Stack;

public class AudioMessageDecoder {

    /**
     * Static, so every decoder instance pushes onto the same stack, and stopExternally(true)
     * clears chunks from all of them. Stack's methods are synchronized, so pushes from decoder
     * threads are serialized.
     */
    static Stack<byte[]> voiceStack = new Stack<>();
    MediaExtractor mediaExtractor;
    private MediaCodec mediaCodec;
    /**
     * Volatile so that stop() called on another thread is seen by the decoding loop.
     */
    private volatile boolean stopped;
    /**
     * One millisecond, so each dequeue call waits briefly and the loop keeps checking stopped and
     * the pause state.
     */
    private static final int TIMEOUT_US = 1000;
    MediaFormat format;
    String mimeType;
    private int sampleRate = 0;
    int channel = 0;

    MediaMessageManager mediaMessageManager;
    public AudioMessageDecoder(MediaMessageManager mediaMessageManager, MediaExtractor mediaExtractor, MediaFormat format, int sampleRate, int channel, String mimeType) {
        this.mediaMessageManager = mediaMessageManager;
        this.mediaExtractor = mediaExtractor;
        this.format = format;
        this.sampleRate = sampleRate;
        this.channel = channel;
        this.mimeType = mimeType;

    }

    public static Stack<byte[]> getVoiceStack() {
        return voiceStack;
    }
       /**
        * Runs decode on the thread started by start. decode catches its own exceptions and its
        * finally block reports completion, so this catch is a second path to doOnComplete.
        */
       Runnable aacDecoderRunnable = new Runnable() {
        @Override
        public void run() {

            try {
                AppUtils.setThreadName(2054);
                decode();
            } catch (Exception e) {
                e.printStackTrace();
                mediaMessageManager.doOnComplete();
            }
        }
    };
    // Builds the decoder format with the AAC AudioSpecificConfig as csd-0
    private MediaFormat makeAACCodecSpecificData(int aacProfile) {
        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, mimeType);
        format.setInteger(MediaFormat.KEY_SAMPLE_RATE, sampleRate);
        format.setInteger(MediaFormat.KEY_CHANNEL_COUNT, channel);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, aacProfile);

        // Sampling frequency index table from the AAC standard; the position of a rate in it is
        // the 4-bit index written into csd-0.
        int samplingFreq[] = {
                96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050,
                16000, 12000, 11025, 8000
        };

        int samplingFreqIndex = -1;
        // There is no break, but the rates are distinct, so at most one index matches.
        for (int i = 0; i < 12; i++) {
            if (samplingFreq[i] == sampleRate) {
                samplingFreqIndex = i;
            }
        }
        // Rates outside the table give null, and start then returns without creating a decoder or
        // a thread.
        if (samplingFreqIndex == -1) {
            return null;
        }
        ByteBuffer csd = ByteBuffer.allocate(2);
        // Example for AAC LC (profile 2), 44100 Hz (index 4) and 2 channels: byte0 = (2<<3)|(4>>1)
        // = 0x12 and byte1 = ((4<<7)&0x80)|(2<<3) = 0x10.
        csd.put((byte) ((aacProfile << 3) | (samplingFreqIndex >> 1)));
        csd.position(1);
        csd.put((byte) ((byte) ((samplingFreqIndex << 7) & 0x80) | (channel << 3)));
        // flip sets the limit to 2 and the position to 0, so the codec reads both config bytes.
        csd.flip();
        format.setByteBuffer("csd-0", csd); // add csd-0

        return format;
    }

    /**
     * Averages two byte arrays element by element over the shorter length and writes the result
     * into the shorter array, which is also returned, so that input is modified. With equal
     * lengths, byte2 is the one overwritten. Each byte is averaged on its own; integer division
     * truncates toward zero, so 3 and 4 give 3, and -100 and -120 give -110.
     */
    public static byte[] mix(byte[] byte1, byte[] byte2, int byte1length, int byte2length) {


        byte[] bmix1 = null;//bmix1 is the shorter array and receives the mixed data
        byte[] bmix2 = null;
        int blen = byte1length;//blen is the shorter length
        int longLen = byte2length;//longLen is the longer length
        if (byte2length > byte1length) {
            bmix1 = byte1;
            bmix2 = byte2;
            blen = byte1length;
            longLen = byte2length;

        } else {
            bmix1 = byte2;
            bmix2 = byte1;
            blen = byte2length;
            longLen = byte1length;

        }

        //混音处理
        for (int i = 0; i < blen; i++) {
            int a;

            if (i >= longLen) {
                a = bmix1[i];
            } else {
                a = ((bmix1[i] + bmix2[i]) / 2);//直接平均，否则会溢出
            }

            //处理数组溢出
            if (a > 127) a = 127;
            if (a < -128) a = -128;

            //将计算后的得到的混音后的数值,赋值给bmix1
            bmix1[i] = (byte) a;
        }
        return bmix1;
    }
    // Decodes the extracted samples to PCM and queues them on voiceStack
    public void decode() {

        try {
            ByteBuffer[] inputBuffers = mediaCodec.getInputBuffers();
            ByteBuffer[] outputBuffers = mediaCodec.getOutputBuffers();

            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            boolean inputDone = false;

            while (!stopped) {
                // While paused, the codec is neither fed nor drained; the thread just sleeps in
                // 100 ms steps.
                if (mediaMessageManager.isPaused()) {
                    try {
                        Thread.sleep(100);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    continue;
                }
                // After end of stream has been queued, no more input buffers are requested, but
                // output keeps draining.
                int inIndex = inputDone ? -1 : mediaCodec.dequeueInputBuffer(TIMEOUT_US);
                if (inIndex >= 0) {
                    ByteBuffer buffer = inputBuffers[inIndex];
                    int sampleSize = mediaExtractor.readSampleData(buffer, 0);
                    // A negative size means the extractor has no samples left, so an empty buffer
                    // carrying the end-of-stream flag is queued.
                    if (sampleSize < 0) {
                        mediaCodec.queueInputBuffer(inIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        inputDone = true;
                    } else {
                        // The extractor is advanced only after its sample is queued, so no sample
                        // is skipped.
                        mediaCodec.queueInputBuffer(inIndex, 0, sampleSize, mediaExtractor.getSampleTime(), 0);

                        mediaExtractor.advance();
                    }
                }
                // One output buffer is polled per pass of the loop. Format changes and
                // timeouts are skipped without output.
                int outputBufIndex = mediaCodec.dequeueOutputBuffer(info, TIMEOUT_US);
                if (outputBufIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    outputBuffers = mediaCodec.getOutputBuffers();
                } else if (outputBufIndex != MediaCodec.INFO_OUTPUT_FORMAT_CHANGED && outputBufIndex != MediaCodec.INFO_TRY_AGAIN_LATER) {
                    ByteBuffer outputBuffer = outputBuffers[outputBufIndex];
                    int outBitsSize = info.size;
                    byte[] b = new byte[outBitsSize];
                    // Copies info.size bytes from the buffer's current position. clear() then
                    // resets it for the codec's next use of the same buffer.
                    outputBuffer.get(b);
                    outputBuffer.clear();
                    // Each 4-byte stereo frame holds a little-endian left and right 16-bit sample,
                    // and their mean becomes one mono sample. Example: left 1000 and right -2000
                    // give -500, stored as bytes 0x0C then 0xFE.
                    if(channel == 2 && SrsEncoder.getSupportedChannelCount() == 1) {
                        // stereo to mono
                        byte[] b1 = new byte[b.length/2];
                        for(int i = 0;i < b.length/4;i++) {
                            int interval = i*4;
                            //双声道和取平均
                            int pDouble = ((((short)(b[interval + 1] << 8 | b[0 + interval] & 0xFF)) +
                                    ((short)(b[interval + 3] << 8 | b[2 + interval] & 0xFF)))/2);
                            b1[2*i + 1] = (byte)((pDouble>>8)&0xFF);//高位
                            b1[2*i] = (byte)(pDouble & 0xFF);
                        }
                        b = b1;
                    } else if(channel == 1 && SrsEncoder.getSupportedChannelCount() == 2) {
                        // mono to stereo
                        byte[] b1 = new byte[b.length*2];
                        // Each 2-byte mono sample is written twice, once as left and once as
                        // right, so 2048 bytes become 4096.
                        for(int i = 0;i < b.length;i=i+2) {
                            int interval = i*2;
                            b1[interval] = b[i];
                            b1[interval + 1] = b[i + 1];
                            b1[interval + 2] = b[i];
                            b1[interval + 3] = b[i + 1];
                        }
                        b = b1;
                    }
                    voiceMessageReady(b);
                    // Released only after its bytes are copied, because the codec may reuse the
                    // buffer once it is released.
                    mediaCodec.releaseOutputBuffer(outputBufIndex, false);
                }
                // info holds the flags of the last output dequeued, so the loop ends once the
                // codec emits its end-of-stream buffer.
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    break;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on both normal end and error, so the codec and extractor are always released
            // and the manager always hears of completion.
            stop();
            release();
        }
    }

    public boolean isStopped() {
        return stopped;
    }

    public void release() {
        try {
            if (mediaCodec != null) {
                try {
                    try {
                        // Stop has its own try, so a failing stop, such as one called in the wrong
                        // codec state, still lets release run.
                        mediaCodec.stop();
                    } catch (Exception e3) {
                        e3.printStackTrace();
                    }
                    mediaCodec.release();
                    mediaCodec = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            if (mediaExtractor != null) {
                try {
                    mediaExtractor.release();
                    mediaExtractor = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            // Called after cleanup, even if releasing the codec or extractor failed.
            mediaMessageManager.doOnComplete();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setStopped(boolean stopped) {
        this.stopped = stopped;
    }

    public void start() throws IOException {
        format = makeAACCodecSpecificData(MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        if (format == null) {
            return;
        }
        mediaCodec = MediaCodec.createDecoderByType(mimeType);
        mediaCodec.configure(format, null, null, 0);
        mediaCodec.start();
        // Cleared before the thread starts, so the decoding loop does not exit on a leftover stop
        // flag.
        stopped = false;
        new Thread(aacDecoderRunnable).start();
    }


    public void stop() {
        stopped = true;
    }

    public void stopExternally(boolean clear) {
        stop();
        if (clear) {
            // Because the stack is static, clearing drops pending chunks from every decoder, not
            // only this one.
            voiceStack.clear();
        }
    }

    /**
     * Null and empty chunks are ignored. A 4096-byte chunk is split into two 2048-byte halves, and
     * the first half is pushed first, so the second half ends up on top. Any other size is pushed
     * whole.
     */
    public void voiceMessageReady(byte[] b) {
        if (b != null && b.length > 0) {
            if(b.length == 4096) {
                byte[] b1 = new byte[2048];
                byte[] b2 = new byte[2048];
                for(int i = 0;i < 2048;i++) {
                    b1[i] = b[i];
                    b2[i] = b[i+2048];
                }
                voiceStack.push(b1);
                voiceStack.push(b2);
            } else {
                voiceStack.push(b);
            }
        }
    }
}
