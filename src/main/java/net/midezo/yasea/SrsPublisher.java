package net.midezo.yasea;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaRecorder;
import android.media.audiofx.AcousticEchoCanceler;
import android.os.Bundle;

import app.deviceinfo.CrashReporter;
import app.rtmp.event.RtmpConnection;
import app.stream.NalUnitSplitter;
import app.stream.StreamSink;
import app.streaming.mux.SrtPublisher;
import app.streaming.mux.TsFlvMuxer;
import com.lansatec.liteplayer.JNISrt;

import java.util.concurrent.atomic.AtomicInteger;

import com.github.faucamp.simplertmp.RtmpHandler;
import com.ixnono.magicfilter.base.GraphicFilter;
import com.ixnono.magicfilter.base.GraphicFrame;
import com.ixnono.magicfilter.utils.MagicFilterType;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;

/**
 * The yasea publisher: joins the camera view, the microphone and the encoder, and publishes the
 * stream: an rtmp:// address through the RTMP sink (StreamSink over RtmpConnection), any other
 * through the TS muxer's SRT connection. Camera frames come from SrsCameraView as RGBA,
 * pass to the data listener (the face filter) and, while publishing, to the encoder; a shared photo
 * or screen, when set, is encoded in their place. The microphone is read on its own thread, with
 * the gain, the mute and the speaker's audio (feedSpeakerBuffer) applied before encoding.
 */
public class SrsPublisher {
    /** Told whether echo cancellation could be switched as asked. */
    public interface EchoListener {
        void onChanged(AudioRecord audioRecord, boolean echoDetected, int state);
    }

    /** The face filter's side: whether it wants frames, and each camera frame. */
    public interface IDataListener {
        boolean isActive();

        void onFrame(byte[] data, int width, int height, byte[] extra, int extraWidth, int extraHeight);
    }

    /** Where the publisher's log lines go. */
    public interface ILogListener {
        void log(String message, int senderId);
    }

    // returned by enableDisableEcho, as the WebRTC branch of the caller does
    public static final int ECHO_MUTED = 2;
    public static final int ECHO_UNMUTED = 4;

    private final IDataListener dataListener;
    private final ILogListener logListener;
    private final SrsCameraView cameraView;
    private int cameraId;
    private final SrsEncoder encoder;
    private SrsEncodeHandler encodeHandler;
    private Integer encodeOption;
    private RtmpHandler rtmpHandler;
    private boolean keepAlive;
    private TsFlvMuxer muxer;
    private SrtPublisher connection;
    private StreamSink rtmpSink;
    private PhotoShareInfo photoShareInfo;
    private AudioRecord mic;
    private AcousticEchoCanceler echoCanceler;
    private Thread audioThread;
    private volatile boolean publishing;
    private volatile boolean paused;
    private volatile boolean muted;
    private volatile boolean audioOnly;
    private volatile int gain = 1;
    private volatile int echoGain = 1;
    private byte[] speakerBuffer;
    private int speakerLength;
    private final Object speakerLock = new Object();
    private Integer frameRate;
    private Integer frameInterval;
    private int maxBitrate;
    private int minPixels;
    private int maxPixels;
    private Integer previewPixels;
    private String url;

    public SrsPublisher(IDataListener dataListener, ILogListener logListener, SrsCameraView cameraView, int cameraId) {
        this.dataListener = dataListener;
        this.logListener = logListener;
        this.cameraView = cameraView;
        this.cameraId = cameraId;
        this.encoder = new SrsEncoder(null);
        cameraView.setCameraId(cameraId);
        cameraView.setDataListener(dataListener);
        cameraView.setFrameListener(this::onCameraFrame);
    }

    private void log(String message) {
        if (logListener != null) {
            logListener.log(message, 0);
        }
    }

    /** A frame from the camera view: to the face filter, then to the encoder while publishing. */
    private void onCameraFrame(byte[] rgba, int width, int height) {
        if (dataListener != null && dataListener.isActive()) {
            dataListener.onFrame(rgba, width, height, null, 0, 0);
        }
        if (!publishing || paused || audioOnly) {
            return;
        }
        PhotoShareInfo share = photoShareInfo;
        if (share != null) {
            byte[] frame = share.nextFrame(encoder);
            if (frame != null) {
                encoder.onGetYuvFrame(frame);
            }
            return;
        }
        encoder.onGetRgbaFrame(rgba, width, height);
    }

    public SrsEncoder getEncoder() {
        return encoder;
    }

    public int getCameraId() {
        return cameraId;
    }

    public void setFrameRate(Integer fps) {
        this.frameRate = fps;
        if (fps != null && fps > 0) {
            SrsEncoder.VFPS = fps;
        }
    }

    /** The key-frame interval, in frames. */
    public void setFrameInterval(Integer frames) {
        this.frameInterval = frames;
        if (frames != null && frames > 0) {
            SrsEncoder.VGOP = frames;
        }
    }

    public void setEncodeHandler(SrsEncodeHandler handler, Integer encodeOption) {
        this.encodeHandler = handler;
        this.encodeOption = encodeOption;
        encoder.encodeHandler = handler;
    }

    /** The bitrate ceiling and the pixel counts the output may range between. */
    public void setStreamConfig(int maxBitrate, int minPixels, int maxPixels, Integer previewPixels) {
        this.maxBitrate = maxBitrate;
        this.minPixels = minPixels;
        this.maxPixels = maxPixels;
        this.previewPixels = previewPixels;
        if (maxBitrate > 0) {
            encoder.setBitrates(maxBitrate, Math.max(1, maxBitrate / 4));
        }
    }

    public void setPreviewResolution(int width, int height) {
        cameraView.setPreviewResolution(width, height);
    }

    public void setOutputResolution(int width, int height) {
        encoder.setOutputResolution(width, height);
    }

    public void setUseHevc(boolean useHevc) {
        encoder.useHevc = useHevc;
    }

    /** Opens the camera; onStarted, when given, runs once it is open. */
    public void startCamera(Runnable onStarted) {
        if (cameraView.startCamera() && onStarted != null) {
            onStarted.run();
        }
    }

    public void stopCamera() {
        cameraView.stopCamera();
    }

    public void switchCameraFace(int id) {
        cameraView.stopCamera();
        cameraId = id;
        cameraView.setCameraId(id);
        cameraView.startCamera();
    }

    public void switchCameraFilter(MagicFilterType type, Runnable onSwitched) {
        cameraView.setFilter(type);
        if (onSwitched != null) {
            onSwitched.run();
        }
    }

    /** The SRT connection goes through the TS muxer; the handler hears of its state. */
    public void setRtmpHandler(RtmpHandler handler, boolean keepAlive) {
        this.rtmpHandler = handler;
        this.keepAlive = keepAlive;
        muxer = new TsFlvMuxer(encoder);
        connection = new SrtPublisher();
        connection.rtmpHandler = handler;
        connection.srt = new JNISrt();
        connection.srt.userData = new Object();
        connection.srt.sockHandle = -1L;
        muxer.srtConnection = connection;
        encoder.muxer = muxer;
    }

    public void startPublish(String url) {
        this.url = url;
        if (muxer == null) {
            setRtmpHandler(rtmpHandler, keepAlive);
        }
        boolean rtmp = url != null && url.startsWith("rtmp://");
        if (rtmp) {
            RtmpConnection session = new RtmpConnection(rtmpHandler);
            NalUnitSplitter state = new NalUnitSplitter();
            state.streamer = session;
            state.encoder = encoder;
            state.videoFrameCacheNumber = new AtomicInteger();
            rtmpSink = new StreamSink();
            rtmpSink.setEncoder(encoder);
            rtmpSink.setSession(session);
            rtmpSink.setState(state);
            rtmpSink.setVideoResolution(encoder.vOutWidth, encoder.vOutHeight);
            encoder.streamMuxer = rtmpSink;
        }
        if (!encoder.start()) {
            log("encoder could not start");
            return;
        }
        publishing = true;
        if (rtmp) {
            rtmpSink.start(url);
        } else {
            // the muxer's sender drains its TS chunks into the SRT connection (TaskRunnable kind 2)
            muxer.running = true;
            muxer.workerThread = new Thread(new app.dialog.TaskRunnable(muxer, 2), "TsFlvMuxer-send");
            muxer.workerThread.start();
            new Thread(() -> {
                if (!connection.connect(url)) {
                    log("connect failed: " + url);
                }
            }, "SrsPublisher-connect").start();
        }
        startAudio();
    }

    public void stopPublish() {
        publishing = false;
        stopAudio();
        encoder.stop();
        if (rtmpSink != null) {
            rtmpSink.stop();
            rtmpSink = null;
            encoder.streamMuxer = null;
        }
        if (connection != null) {
            connection.close(false);
        }
        if (muxer != null) {
            muxer.running = false;
            muxer.reset();
        }
        if (rtmpHandler != null) {
            rtmpHandler.notifyRtmpStopped();
        }
    }

    /** Stops and starts the stream again on the same address, after the activity came back. */
    public void restartBroadcasting(LiveVideoBroadcastActivity activity) {
        String target = url;
        stopPublish();
        if (target != null) {
            startPublish(target);
        }
    }

    /** While paused no camera frame is encoded. */
    public void setActivityPaused(boolean paused) {
        this.paused = paused;
    }

    public void setStreamedMuted(boolean muted) {
        this.muted = muted;
    }

    /** Audio only: the camera is closed and only the microphone is encoded. */
    public void modifyAudioOnlyMode(boolean audioOnly, IStreamOperation operation) {
        try {
            this.audioOnly = audioOnly;
            if (audioOnly) {
                cameraView.stopCamera();
            } else {
                cameraView.startCamera();
            }
            if (operation != null) {
                operation.onSuccesfull(audioOnly);
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, false);
            if (operation != null) {
                operation.onFailed(e);
            }
        }
    }

    public void setGain(int gain) {
        this.gain = gain;
    }

    public void setEchoGain(Integer gain) {
        if (gain != null) {
            this.echoGain = gain;
        }
    }

    public PhotoShareInfo getPhotoShareInfo() {
        return photoShareInfo;
    }

    /** A shared photo or screen is streamed in place of the camera until it is set back to null. */
    public void setPhotoShareInfo(PhotoShareInfo info) {
        this.photoShareInfo = info;
    }

    /**
     * The link's measured rate (BRC) adjusts the video bitrate through the adaptive control; the stream settings bar's choice
     * (VQM at its most, VQC below) becomes the video bitrate, of a running encoder too, and the most the adaptive control gives.
     */
    public void handleBitrateChanged(long bitrate, String source) {
        if (!"BRC".equals(source)) {
            encoder.vBitrate = (int) bitrate;
            applyVideoBitrate(encoder.vBitrate);
            if (encoder.adaptiveBitrate != null) {
                encoder.adaptiveBitrate = new AdaptiveBitrate(encoder.vBitrate, Math.min(encoder.vMinBitrate, encoder.vBitrate), encoder.vBitrate);
            }
        } else if (encoder.vencoder != null && encoder.adaptiveBitrate != null) {
            encoder.adaptiveBitrate.adaptBitrate(encoder.vencoder, encoder, (int) bitrate, false);
        }
    }

    /** A shared photo or screen needs little: the video bitrate drops to the encoder's minimum. */
    public void performLowBitrate() {
        applyVideoBitrate(encoder.vMinBitrate);
    }

    /** Once the share ends, the video bitrate goes back to the encoder's configured one. */
    public void performNormalBitrate() {
        applyVideoBitrate(encoder.vBitrate);
    }

    private void applyVideoBitrate(int bitrate) {
        if (encoder.vencoder == null) {
            return;
        }
        try {
            Bundle params = new Bundle();
            params.putInt(MediaCodec.PARAMETER_KEY_VIDEO_BITRATE, bitrate);
            encoder.vencoder.setParameters(params);
        } catch (IllegalStateException e) {
            CrashReporter.instance.logError(e, false);
        }
    }

    /**
     * A face effect's frame for the camera view's GRAPHIC filter (switchCameraFilter), which draws
     * it over the preview; any other filter leaves it.
     */
    public void feedGraphicFilter(GraphicFrame frame) {
        if (cameraView.getMagicFilter() instanceof GraphicFilter) {
            ((GraphicFilter) cameraView.getMagicFilter()).feedData(frame);
        }
    }

    /** A video message's frame, encoded into the stream in place of the camera's. */
    public void embedVideoMessageFrameBuffer(byte[] data, int offset, int length, boolean isKeyFrame, int trackTime, int sendDelayMs) {
        if (publishing && encoder.isVideoMessageEmbedding()) {
            byte[] frame = new byte[length];
            System.arraycopy(data, offset, frame, 0, length);
            encoder.onGetYuvFrame(frame);
        }
    }

    /** What the speaker plays, mixed into the next microphone buffer. */
    public void feedSpeakerBuffer(byte[] buffer, int length) {
        synchronized (speakerLock) {
            speakerBuffer = buffer;
            speakerLength = length;
        }
    }

    /**
     * Switches the echo canceller of the microphone, when the device has one. Returns ECHO_MUTED
     * when muting and ECHO_UNMUTED otherwise; the listener hears whether a canceller was there.
     */
    public int enableDisableEcho(boolean mute, boolean shared, int action, EchoListener listener) {
        boolean available = AcousticEchoCanceler.isAvailable();
        try {
            if (available && echoCanceler != null) {
                echoCanceler.setEnabled(!mute || shared);
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, false);
        }
        if (listener != null) {
            listener.onChanged(mic, available, action);
        }
        return mute ? ECHO_MUTED : ECHO_UNMUTED;
    }

    private void startAudio() {
        int sampleRate = encoder.sampleRate;
        int channelConfig = encoder.aChannelConfig;
        int minSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT);
        if (minSize <= 0) {
            log("no microphone at " + sampleRate + " Hz");
            return;
        }
        try {
            mic = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION, sampleRate, channelConfig,
                    AudioFormat.ENCODING_PCM_16BIT, minSize * 2);
            if (AcousticEchoCanceler.isAvailable()) {
                echoCanceler = AcousticEchoCanceler.create(mic.getAudioSessionId());
                if (echoCanceler != null) {
                    echoCanceler.setEnabled(true);
                }
            }
            mic.startRecording();
        } catch (SecurityException | IllegalStateException | IllegalArgumentException e) {
            CrashReporter.instance.logError(e, false);
            stopAudio();
            return;
        }
        final byte[] pcm = new byte[minSize];
        audioThread = new Thread(() -> {
            while (publishing && mic != null) {
                int size = mic.read(pcm, 0, pcm.length);
                if (size <= 0) {
                    continue;
                }
                if (muted) {
                    java.util.Arrays.fill(pcm, 0, size, (byte) 0);
                } else {
                    VoiceAnalyzer.getInstance().addGainToVolume(pcm, 0, size, gain);
                }
                byte[] out = pcm;
                int outSize = size;
                synchronized (speakerLock) {
                    if (speakerBuffer != null) {
                        out = AudioMessageDecoder.mix(pcm, speakerBuffer, size, speakerLength);
                        outSize = Math.max(size, speakerLength);
                        speakerBuffer = null;
                    }
                }
                encoder.onGetPcmFrame(out, Math.min(outSize, out.length));
            }
        }, "SrsPublisher-audio");
        audioThread.start();
    }

    private void stopAudio() {
        Thread thread = audioThread;
        audioThread = null;
        if (thread != null) {
            thread.interrupt();
            try {
                thread.join(500);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        if (echoCanceler != null) {
            echoCanceler.release();
            echoCanceler = null;
        }
        if (mic != null) {
            try {
                mic.stop();
            } catch (IllegalStateException ignored) {
                // never started
            }
            mic.release();
            mic = null;
        }
    }
}
