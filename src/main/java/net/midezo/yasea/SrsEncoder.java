/*
 * Runs two MediaCodec encoders, set up from the instance fields (resolution, bitrates, the HEVC
 * choice) and from static audio settings shared by the process. start picks a device codec with a
 * YUV 4:2:0 input layout, configures and starts both encoders, and records a start time. After
 * that, each input call converts its data if needed, queues it, and drains every ready output on
 * the calling thread. Encoded samples go to streamMuxer when it is set, otherwise to muxer. stop
 * releases both codecs, after which the input calls do nothing.
 */
package net.midezo.yasea;

import android.media.AudioFormat;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;

import java.nio.ByteBuffer;

import app.deviceinfo.CrashReporter;
import app.stream.Muxer;
import app.stream.StreamSink;
import app.streaming.mux.TsFlvMuxer;

/**
 * The yasea encoder: H.264 (or HEVC) video and AAC audio through MediaCodec. The camera's RGBA
 * frames and the microphone's PCM come in through onGetRgbaFrame and onGetPcmFrame; each encoded
 * sample goes to the TS muxer. The audio settings that the server sends (StreamConfig's setters)
 * are kept in the static serverConfig fields and apply to every encoder of the process.
 */
public class SrsEncoder {
    public static final String VCODEC_AVC = MediaFormat.MIMETYPE_VIDEO_AVC;
    public static final String VCODEC_HEVC = MediaFormat.MIMETYPE_VIDEO_HEVC;
    public static final String ACODEC = MediaFormat.MIMETYPE_AUDIO_AAC;
    // width of the copy that faces are detected on; a 16:9 frame gives 320x180
    public static final int FACE_DETECT_WIDTH = 320;
    // width of a face-swap source; a 9:16 source gives 360x640
    public static final int FACE_SWAP_WIDTH = 360;
    /**
     * Static, so a change applies to every encoder started afterwards.
     */
    public static int VFPS = 24;
    // a key frame every two seconds
    public static int VGOP = 48;

    /**
     * Null falls back to the defaults in the getters below. These are static, so they shape every
     * encoder constructed or started after they are set.
     */
    public static Integer serverConfigAudioBitRate;
    public static Integer serverConfigAudioChannelCount;
    public static Integer serverConfigAudioSampleRate;

    /**
     * Cached answer for isHevcSupported; null until it is first asked.
     */
    private static Boolean hevcSupported;

    /** A codec of the device for a MIME type, with the YUV layout it takes or gives. */
    public static final class VideoCodec {
        public final MediaCodecInfo codecInfo;
        public final int colorFormat;
        /**
         * True for the AVC type; passed to the TS muxer with each video frame.
         */
        public final boolean isH264;

        public VideoCodec(MediaCodecInfo codecInfo, int colorFormat, boolean isH264) {
            this.codecInfo = codecInfo;
            this.colorFormat = colorFormat;
            this.isH264 = isH264;
        }

        public MediaCodecInfo getCodecInfo() {
            return codecInfo;
        }

        public int getColorFormat() {
            return colorFormat;
        }
    }

    public SrsEncodeHandler encodeHandler;
    /**
     * Written only when streamMuxer is null.
     */
    public TsFlvMuxer muxer;
    // the RTMP sink, for an rtmp:// address
    public Muxer streamMuxer;
    public MediaCodec vencoder;
    public MediaCodec aencoder;
    public VideoCodec choosenVideoCodec;
    public MediaFormat videoFormat;
    public boolean useHevc;
    /**
     * Output size in pixels, portrait by default; frames given to onGetRgbaFrame must have this
     * size.
     */
    public int vOutWidth = 720;
    public int vOutHeight = 1280;
    /**
     * In bits per second: 1200 * 1024 = 1228800 at most and 300 * 1024 = 307200 at least; the
     * video encoder is configured with the maximum.
     */
    public int vBitrate = 1200 * 1024;
    public int vMinBitrate = 300 * 1024;
    /**
     * Computed from the static server settings when the encoder is constructed; a later server
     * change does not alter it.
     */
    public int sampleRate = getSupportedSampleRate();
    /**
     * The microphone's channel mask follows the channel count: 2 gives stereo, anything else mono.
     */
    public int aChannelConfig = getSupportedChannelCount() == 2 ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO;
    public AdaptiveBitrate adaptiveBitrate;
    private boolean videoMessageEmbedding;
    /**
     * Microseconds of System.nanoTime at start; timestamps are measured from it, so the first
     * sample is near 0.
     */
    private long presentationStartUs;
    /**
     * One BufferInfo per encoder, each reused across drains.
     */
    private final MediaCodec.BufferInfo vBufferInfo = new MediaCodec.BufferInfo();
    private final MediaCodec.BufferInfo aBufferInfo = new MediaCodec.BufferInfo();

    public SrsEncoder(SrsEncodeHandler handler) {
        this.encodeHandler = handler;
    }

    /** 44.1 kHz unless the server set a rate. */
    public static int getSupportedSampleRate() {
        return serverConfigAudioSampleRate != null ? serverConfigAudioSampleRate : 44100;
    }

    /** Mono unless the server asked for two channels. */
    public static int getSupportedChannelCount() {
        return serverConfigAudioChannelCount != null ? serverConfigAudioChannelCount : 1;
    }

    /** The server's bitrate, else 64 kbps at 44.1 kHz and above and 32 kbps below. */
    public static int getSupportedAudioBitrate(int sampleRate) {
        if (serverConfigAudioBitRate != null) {
            return serverConfigAudioBitRate;
        }
        // For example, 48000 Hz gives 64000 and 22050 Hz gives 32000.
        return sampleRate >= 44100 ? 64000 : 32000;
    }

    /** Whether the device has an HEVC encoder; asked once. */
    public static synchronized boolean isHevcSupported() {
        if (hevcSupported == null) {
            // Evaluated once per process under the class lock, and the answer is kept even when it
            // is false.
            hevcSupported = chooseMediaCodec(VCODEC_HEVC, true) != null;
        }
        return hevcSupported;
    }

    /** A decoder (or encoder) for the MIME type, for code outside the publisher; null when there is none. */
    public static VideoCodec chooseMediaCodecForExternalUsage(String mimeType, boolean encoder) {
        return chooseMediaCodec(mimeType, encoder);
    }

    private static VideoCodec chooseMediaCodec(String mimeType, boolean encoder) {
        try {
            // Walks the platform's regular codecs in list order. The first one that matches the
            // direction and type and also offers a usable color format wins; a matching codec
            // without one is passed over.
            for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
                if (info.isEncoder() != encoder) {
                    continue;
                }
                for (String type : info.getSupportedTypes()) {
                    if (type.equalsIgnoreCase(mimeType)) {
                        int colorFormat = chooseColorFormat(info.getCapabilitiesForType(type));
                        if (colorFormat != 0) {
                            // isH264 is true only for the AVC type, compared without case like the
                            // type check.
                            return new VideoCodec(info, colorFormat, VCODEC_AVC.equalsIgnoreCase(mimeType));
                        }
                    }
                }
            }
        } catch (Exception e) {
            // A failure during the lookup is reported and counts as no codec.
            CrashReporter.instance.logError(e, false);
        }
        return null;
    }

    /** Planar or semi-planar YUV 4:2:0, the layouts that rgbaToYuv writes. */
    private static int chooseColorFormat(MediaCodecInfo.CodecCapabilities capabilities) {
        int chosen = 0;
        for (int format : capabilities.colorFormats) {
            // Semi-planar is returned at once when listed; planar is kept only as a fallback. 0
            // means neither is offered, and chooseMediaCodec then skips the codec. For example,
            // the list [Planar, SemiPlanar] yields SemiPlanar.
            if (format == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) {
                return format;
            }
            if (format == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar) {
                chosen = format;
            }
        }
        return chosen;
    }

    public boolean isLowProfileAudioStreaming() {
        // True only below 44.1 kHz with one channel, for example 22050 Hz mono.
        return sampleRate < 44100 && getSupportedChannelCount() == 1;
    }

    public boolean isVideoMessageEmbedding() {
        return videoMessageEmbedding;
    }

    public void setVideoMessageEmbedding(boolean embedding) {
        this.videoMessageEmbedding = embedding;
    }

    public void setOutputResolution(int width, int height) {
        this.vOutWidth = width;
        this.vOutHeight = height;
    }

    public void setBitrates(int maxBitrate, int minBitrate) {
        this.vBitrate = maxBitrate;
        this.vMinBitrate = minBitrate;
    }

    /** Creates and starts both codecs; false when the device has no video encoder for the chosen type. */
    public boolean start() {
        try {
            // HEVC is used only when requested and the device has an HEVC encoder; otherwise AVC.
            String mime = useHevc && isHevcSupported() ? VCODEC_HEVC : VCODEC_AVC;
            choosenVideoCodec = chooseMediaCodec(mime, true);
            if (choosenVideoCodec == null) {
                return false;
            }
            // The timeline starts before the codecs are configured, so the first timestamps
            // include setup time.
            presentationStartUs = System.nanoTime() / 1000;

            // Audio format from this encoder's sample rate and the process-wide channel count and
            // bitrate.
            MediaFormat audioFormat = MediaFormat.createAudioFormat(ACODEC, sampleRate, getSupportedChannelCount());
            audioFormat.setInteger(MediaFormat.KEY_BIT_RATE, getSupportedAudioBitrate(sampleRate));
            audioFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 0);
            aencoder = MediaCodec.createEncoderByType(ACODEC);
            aencoder.configure(audioFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);

            videoFormat = MediaFormat.createVideoFormat(mime, vOutWidth, vOutHeight);
            videoFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, choosenVideoCodec.colorFormat);
            videoFormat.setInteger(MediaFormat.KEY_BIT_RATE, vBitrate);
            videoFormat.setInteger(MediaFormat.KEY_FRAME_RATE, VFPS);
            // Interval in whole seconds by integer division: 48 / 24 = 2; a VGOP smaller than VFPS
            // gives 0.
            videoFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, VGOP / VFPS);
            // Created by name, so the exact codec whose color format was checked is the one used.
            vencoder = MediaCodec.createByCodecName(choosenVideoCodec.codecInfo.getName());
            vencoder.configure(videoFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            adaptiveBitrate = new AdaptiveBitrate(vBitrate, vMinBitrate, vBitrate);

            // Both encoders start only after both are configured, so a configure failure leaves
            // neither running.
            vencoder.start();
            aencoder.start();
            return true;
        } catch (Exception e) {
            CrashReporter.instance.logError(e, false);
            if (encodeHandler != null) {
                // Any setup failure reaches the listener as an IllegalArgumentException that wraps
                // the cause.
                encodeHandler.notifyEncodeIllegalArgumentException(new IllegalArgumentException(e));
            }
            // stop releases whichever codec was created before the failure and leaves both fields
            // null.
            stop();
            return false;
        }
    }

    public void stop() {
        if (aencoder != null) {
            try {
                // Stopping a codec that was configured but never started throws
                // IllegalStateException; release still runs.
                aencoder.stop();
            } catch (IllegalStateException ignored) {
                // not started
            }
            aencoder.release();
            aencoder = null;
        }
        if (vencoder != null) {
            try {
                vencoder.stop();
            } catch (IllegalStateException ignored) {
                // not started
            }
            vencoder.release();
            vencoder = null;
        }
    }

    private long ptsUs() {
        // Microseconds since start on the monotonic clock, so audio and video share one timeline.
        return System.nanoTime() / 1000 - presentationStartUs;
    }

    /** Encodes one RGBA camera frame (the size set by setOutputResolution). */
    public void onGetRgbaFrame(byte[] rgba, int width, int height) {
        // Does nothing before start or after stop.
        if (vencoder == null) {
            return;
        }
        // The YUV buffer is width * height * 3 / 2 bytes; a 720x1280 frame gives 1382400.
        byte[] yuv = rgbaToYuv(rgba, width, height, choosenVideoCodec.colorFormat);
        queueAndDrain(vencoder, yuv, yuv.length, vBufferInfo, true);
    }

    /** Encodes one YUV frame made by hwArgbFrame. */
    public void onGetYuvFrame(byte[] yuv) {
        if (vencoder != null) {
            queueAndDrain(vencoder, yuv, yuv.length, vBufferInfo, true);
        }
    }

    /** Encodes PCM from the microphone. */
    public void onGetPcmFrame(byte[] pcm, int size) {
        if (aencoder != null) {
            queueAndDrain(aencoder, pcm, size, aBufferInfo, false);
        }
    }

    /** A picture given as ARGB ints, in the layout that the video encoder takes. */
    public byte[] hwArgbFrame(int[] argb, int width, int height) {
        // Unpacks each ARGB int into R, G, B, A bytes, so 0x80FF0000 becomes 255, 0, 0, 128.
        byte[] rgba = new byte[width * height * 4];
        for (int i = 0; i < width * height; i++) {
            int c = argb[i];
            rgba[i * 4] = (byte) (c >> 16);
            rgba[i * 4 + 1] = (byte) (c >> 8);
            rgba[i * 4 + 2] = (byte) c;
            rgba[i * 4 + 3] = (byte) (c >>> 24);
        }
        // Before start there is no chosen codec, so semi-planar is assumed.
        int colorFormat = choosenVideoCodec != null ? choosenVideoCodec.colorFormat
                : MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
        return rgbaToYuv(rgba, width, height, colorFormat);
    }

    /** BT.601 RGBA to YUV 4:2:0, planar (I420) or semi-planar (NV12) as the encoder takes it. */
    static byte[] rgbaToYuv(byte[] rgba, int width, int height, int colorFormat) {
        int frameSize = width * height;
        // The Y plane has one byte per pixel, followed by one U and one V sample per 2x2 block:
        // 720x1280 gives 921600 + 460800 bytes.
        byte[] yuv = new byte[frameSize * 3 / 2];
        boolean planar = colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar;
        int uIndex = frameSize;
        // Planar (I420) puts U in the quarter-frame after Y and V in the next one. Semi-planar
        // ignores vIndex and interleaves U and V from uIndex.
        int vIndex = frameSize + frameSize / 4;
        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                int p = (j * width + i) * 4;
                int r = rgba[p] & 0xff;
                int g = rgba[p + 1] & 0xff;
                int b = rgba[p + 2] & 0xff;
                // Integer BT.601 limited-range luma: white (255, 255, 255) gives ((220 * 255 +
                // 128) >> 8) + 16 = 235, and black gives 16.
                int y = ((66 * r + 129 * g + 25 * b + 128) >> 8) + 16;
                yuv[j * width + i] = (byte) Math.max(0, Math.min(255, y));
                // Chroma is taken from the top-left pixel of each 2x2 block, not averaged over the
                // block.
                if ((j & 1) == 0 && (i & 1) == 0) {
                    // Gray pixels land at 128: the coefficients sum to 0, so u = (128 >> 8) + 128
                    // = 128, and v likewise.
                    int u = ((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128;
                    int v = ((112 * r - 94 * g - 18 * b + 128) >> 8) + 128;
                    u = Math.max(0, Math.min(255, u));
                    v = Math.max(0, Math.min(255, v));
                    if (planar) {
                        yuv[uIndex++] = (byte) u;
                        yuv[vIndex++] = (byte) v;
                    } else {
                        yuv[uIndex++] = (byte) u;
                        yuv[uIndex++] = (byte) v;
                    }
                }
            }
        }
        return yuv;
    }

    private void queueAndDrain(MediaCodec codec, byte[] data, int size, MediaCodec.BufferInfo info, boolean video) {
        try {
            // Waits without limit for an input buffer, so the caller's thread blocks while the
            // codec is full.
            int inIndex = codec.dequeueInputBuffer(-1);
            if (inIndex >= 0) {
                ByteBuffer in = codec.getInputBuffer(inIndex);
                in.clear();
                // Data larger than the input buffer is cut to fit it.
                int length = Math.min(size, in.remaining());
                in.put(data, 0, length);
                // The timestamp is taken when the data is queued, not when it was captured.
                codec.queueInputBuffer(inIndex, 0, length, ptsUs(), 0);
            }
            while (true) {
                // A timeout of 0 returns at once; INFO_TRY_AGAIN_LATER and the other negative
                // codes end this drain until the next input.
                int outIndex = codec.dequeueOutputBuffer(info, 0);
                if (outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    // the output format carries the parameter sets the RTMP sink announces
                    if (video) {
                        videoFormat = codec.getOutputFormat();
                        if (streamMuxer instanceof StreamSink) {
                            ((StreamSink) streamMuxer).handleCodecConfig();
                        }
                    }
                    // A format change carries no sample data, so the loop goes straight to the
                    // next output.
                    continue;
                }
                if (outIndex < 0) {
                    break;
                }
                ByteBuffer out = codec.getOutputBuffer(outIndex);
                TsFlvMuxer target = muxer;
                // Outputs with no bytes are released without being written.
                if (info.size > 0) {
                    // Position and limit restrict the buffer to the sample's bytes before it is
                    // handed on.
                    out.position(info.offset);
                    out.limit(info.offset + info.size);
                    if (streamMuxer != null) {
                        // The sink receives 100 for video samples and 101 for audio, plus whether
                        // the sample is a key frame.
                        streamMuxer.writeSampleData(video ? 100 : 101, out, info, (info.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0);
                    } else if (target != null) {
                        if (video) {
                            target.writeVideoFrame(out, info, choosenVideoCodec.isH264);
                        } else {
                            target.writeAacFrame(out, info);
                        }
                    }
                }
                // Every dequeued output buffer goes back to the codec, so the codec keeps buffers
                // to write into.
                codec.releaseOutputBuffer(outIndex, false);
            }
        } catch (IllegalStateException e) {
            // A codec in the wrong state is reported as the same illegal-argument event as a setup
            // failure.
            if (encodeHandler != null) {
                encodeHandler.notifyEncodeIllegalArgumentException(new IllegalArgumentException(e));
            }
        }
    }
}
