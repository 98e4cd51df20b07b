/*
 * Plays one media file for a player id by opening its audio and video tracks and starting a
 * decoder for each requested kind; the decoders report back through this object. writeFileData
 * uses a separate MediaExtractor per kind, selects the first matching track and starts each
 * decoder as soon as it is built. doOnComplete counts finished decoders, and once the expected
 * number is reached it removes this player from the MediaStack's map and asks the stack to play
 * its next entry. Most other methods forward to the media event listener or to the video decoder.
 */
package net.midezo.yasea;

import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.Build;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Stack;

public class MediaMessageManager {
    MediaStack mediaStack;
    Integer playerId;
    boolean video;
    boolean audio;
    boolean paused;
    AudioMessageDecoder audioMessageDecoder;
    VideoMessageDecoder videoMessageDecoder;
    MediaStack.IMediaEventListener mediaEventListener;
    /**
     * Construction time in epoch milliseconds.
     */
    Long lastPlayDate;
    /**
     * How many decoders have reported completion so far.
     */
    int completeCount = 0;


    public static Stack<byte[]> getVoiceStack() {
        return AudioMessageDecoder.getVoiceStack();
    }

    /**
     * Called once for each finished decoder. Because the test is equality, the stack moves on only
     * when the count reaches exactly two (audio and video) or one; later calls leave it alone.
     * Exceptions are printed, not thrown.
     */
    public void doOnComplete() {
        try {
            mediaEventListener.setVideoMessageEmbedding(false);
            completeCount++;
            if (completeCount == (video && audio ? 2 : 1)) {
                mediaStack.removeFromMediaManagerMap(playerId);
                mediaStack.playFromStack();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The embedding flag is turned on before forwarding, and !audio tells the listener that this
     * message has no audio track.
     */
    public void embedVideoMessageFrameBuffer(byte[] buffer, int length, int presentationTimeUs, int frameType, int frameFormat) {
        if (!mediaEventListener.isVideoMessageEmbedding()) {
            mediaEventListener.setVideoMessageEmbedding(true);
        }
        mediaEventListener.embedVideoMessageFrameBuffer(buffer, length, presentationTimeUs, !audio, frameType, frameFormat);
    }

    public int getStreamingFrameRate() {
        return mediaEventListener.getStreamingFrameRate();
    }

    public boolean isAudio() {
        return audio;
    }

    public boolean isLowProfileAudioStreaming() {
        return mediaEventListener.isLowProfileAudioStreaming();
    }

    public boolean isPaused() {
        return paused;
    }

    public boolean isWebRtc() {
        return mediaEventListener.isWebRtc();
    }

    /**
     * Only the video decoder is paused here; for audio just the flag changes.
     */
    public void pause() {
        paused = true;
        if (videoMessageDecoder != null) {
            videoMessageDecoder.pause();
        }
    }

    public void resume() {
        paused = false;
        if (videoMessageDecoder != null) {
            videoMessageDecoder.resume();
        }
    }

    public MediaMessageManager(MediaStack.IMediaEventListener mediaEventListener, MediaStack mediaStack, Integer playerId, boolean video, boolean audio) {
        this.mediaStack = mediaStack;
        this.playerId = playerId;
        lastPlayDate = System.currentTimeMillis();
        this.video = video;
        this.audio = audio;
        this.mediaEventListener = mediaEventListener;

    }

    /**
     * Stops whichever decoders exist and turns the listener's embedding flag off.
     */
    public void stopExternally(boolean hide) {
        if (audioMessageDecoder != null) {
            audioMessageDecoder.stopExternally(hide);
        }
        if (videoMessageDecoder != null) {
            videoMessageDecoder.stopExternally(hide);
        }
        mediaEventListener.setVideoMessageEmbedding(false);
    }

    /**
     * The audio and video flags decide which decoders are built. An IOException while opening the
     * file releases that extractor and is rethrown.
     */
    public void writeFileData(File file) throws IOException {

        MediaExtractor audioExtractor = null;
        MediaExtractor videoExtractor = null;
        // shared by the audio and video track searches; holds the last inspected track
        MediaFormat format = null;
        String mime = null;
        int rotation = 0;
        if (audio) {
            audioExtractor = new MediaExtractor();
            FileInputStream fileInputStream = null;
            try {
                fileInputStream = new FileInputStream(file);
                audioExtractor.setDataSource(fileInputStream.getFD());
            } catch (IOException e) {
                e.printStackTrace();
                audioExtractor.release();
                throw e;
            } finally {
                if (fileInputStream != null) {
                    try {
                        fileInputStream.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // Defaults used if no audio track exists: rate 16000 and channel count 0. In that case
            // no track is selected, and format and mime hold the last track inspected.
            int sampleRate = 16000;
            int total = 0;
            // Stops at the first audio track.
            for (int i = 0; i < audioExtractor.getTrackCount(); i++) {
                format = audioExtractor.getTrackFormat(i);
                mime = format.getString(MediaFormat.KEY_MIME);
                if (mime.startsWith("audio/")) {
                    audioExtractor.selectTrack(i);
                    sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                    total = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                    break;
                }
            }
            audioMessageDecoder = new AudioMessageDecoder(MediaMessageManager.this, audioExtractor, format, sampleRate, total, mime);
            audioMessageDecoder.start();
        }
        if (video) {
            // Rotation is read separately through the file path; a failure is only logged and
            // leaves rotation at 0.
            String rotationValue = null;
            MediaMetadataRetriever retriever = null;
            try {
                retriever = new MediaMetadataRetriever();
                retriever.setDataSource(file.getAbsolutePath());
                rotationValue = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (retriever != null) {
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            retriever.release();
                        }
                        retriever.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // A second extractor is needed because the audio extractor keeps its own selected
            // track and read position.
            videoExtractor = new MediaExtractor();
            FileInputStream fileInputStream = null;
            try {
                fileInputStream = new FileInputStream(file);
                videoExtractor.setDataSource(fileInputStream.getFD());
            } catch (IOException e) {
                e.printStackTrace();
                videoExtractor.release();
                throw e;
            } finally {
                if (fileInputStream != null) {
                    try {
                        fileInputStream.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // Overwrites format and mime; with no video track, the last track's format is passed
            // on and nothing is selected.
            for (int i = 0; i < videoExtractor.getTrackCount(); i++) {
                format = videoExtractor.getTrackFormat(i);
                mime = format.getString(MediaFormat.KEY_MIME);
                if (mime.startsWith("video/")) {
                    videoExtractor.selectTrack(i);
                    break;
                }
            }
            // An empty or missing value keeps rotation at 0, while a value such as "90" gives 90.
            // A non-numeric value throws NumberFormatException out of this method.
            if (rotationValue != null && rotationValue.length() > 0) {
                rotation = Integer.parseInt(rotationValue);
            }
            // The audio decoder was already started above, so audio playback can begin before the
            // video decoder exists.
            videoMessageDecoder = new VideoMessageDecoder(MediaMessageManager.this, videoExtractor, format, mime, rotation);
            videoMessageDecoder.start();
        }
    }

}
