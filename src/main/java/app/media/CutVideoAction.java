/*
 * Cuts a span out of a video by copying compressed samples from a MediaExtractor into an MPEG-4
 * MediaMuxer, with no decoding. run turns its millisecond fields into microseconds and passes them
 * to remux, which other edit actions in this package also call with their own track choices and an
 * optional extra audio file. Every track must be added to the muxer before it starts. So remux
 * first scans and selects tracks, then copies the main file's samples, then appends the extra
 * audio. On success the next step runs; a failure is logged and the action is stopped.
 */
package app.media;

import android.annotation.SuppressLint;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import app.deviceinfo.CrashReporter;

import java.io.File;
import java.nio.ByteBuffer;

/**
 * "ActionCutVideo": keeps duration milliseconds of the video from startTime on, copying the
 * samples without re-encoding (the cut starts at the sync frame at or before startTime).
 */
public class CutVideoAction extends MediaEditAction {
    /**
     * Start of the kept span in milliseconds. The copy begins at the sync sample at or before this
     * time.
     */
    public long startTime;
    /**
     * Length of the kept span in milliseconds. With startTime 2000 and duration 3000, the
     * microsecond range is [2,000,000, 5,000,000).
     */
    public long duration;
    public File inputFile;

    public CutVideoAction(String action) {
        super(action);
    }

    @Override
    public void run() {
        sendBegin();
        try {
            // outputFile is read in preference to inputFile when set, and the result is written to
            // currentFile. Both video and audio tracks are kept, and no extra audio is added.
            remux(this, outputFile != null ? outputFile : inputFile, currentFile, startTime * 1000L, (startTime + duration) * 1000L, true, true, null, 0L);
            processNext();
        } catch (Exception e) {
            // On failure processNext is skipped, and the action reports a stop instead.
            CrashReporter.instance.logError(e, true);
            sendStop();
        }
    }

    /**
     * Copies src's video and/or audio track samples timed in [fromUs, toUs) (toUs <= 0: to the
     * end) into dst, shifted to start at 0. extraAudio's first audio track, read from extraFromUs,
     * is added as a further audio track over the same span. Progress goes to the action as the
     * share of the span copied.
     */
    @SuppressLint("WrongConstant")
    static void remux(MediaEditAction action, File src, File dst, long fromUs, long toUs, boolean video, boolean audio, File extraAudio, long extraFromUs) throws Exception {
        MediaMuxer muxer = new MediaMuxer(dst.getAbsolutePath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        MediaExtractor extractor = new MediaExtractor();
        MediaExtractor extra = null;
        try {
            extractor.setDataSource(src.getAbsolutePath());
            int trackCount = extractor.getTrackCount();
            // Maps each source track index to its muxer track index, or -1 for a track that is not
            // copied.
            int[] outTrack = new int[trackCount];
            // Starts at 1 MiB and grows to the largest KEY_MAX_INPUT_SIZE among the selected
            // tracks, so any single sample fits in the buffer.
            int bufferSize = 1024 * 1024;
            long endUs = toUs;
            for (int i = 0; i < trackCount; i++) {
                outTrack[i] = -1;
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                boolean isVideo = mime != null && mime.startsWith("video/");
                boolean isAudio = mime != null && mime.startsWith("audio/");
                if ((isVideo && video) || (isAudio && audio)) {
                    extractor.selectTrack(i);
                    outTrack[i] = muxer.addTrack(format);
                    if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
                        bufferSize = Math.max(bufferSize, format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
                    }
                    if (isVideo && format.containsKey("rotation-degrees")) {
                        muxer.setOrientationHint(format.getInteger("rotation-degrees"));
                    }
                    // With no end given, the end becomes the longest duration among the selected
                    // tracks. That end scales progress and bounds the extra audio.
                    if (endUs <= 0 && format.containsKey(MediaFormat.KEY_DURATION)) {
                        endUs = Math.max(endUs, format.getLong(MediaFormat.KEY_DURATION));
                    }
                }
            }
            int extraTrack = -1;
            if (extraAudio != null) {
                extra = new MediaExtractor();
                extra.setDataSource(extraAudio.getAbsolutePath());
                for (int i = 0; i < extra.getTrackCount(); i++) {
                    MediaFormat format = extra.getTrackFormat(i);
                    String mime = format.getString(MediaFormat.KEY_MIME);
                    // Only the first audio track of the extra file is taken.
                    if (mime != null && mime.startsWith("audio/")) {
                        extra.selectTrack(i);
                        extraTrack = muxer.addTrack(format);
                        break;
                    }
                }
            }
            // The muxer accepts no new tracks after start, which is why the extra track was added
            // above.
            muxer.start();
            ByteBuffer buffer = ByteBuffer.allocate(bufferSize);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            // Seeking to the previous sync sample keeps the first copied video frame decodable, so
            // the output may begin slightly before fromUs.
            extractor.seekTo(fromUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            long firstUs = -1;
            // The span is at least 1 to avoid dividing by zero. With fromUs 5,000,000 and endUs
            // 15,000,000, a sample at 10,000,000 reports progress 0.5.
            float span = Math.max(1L, endUs - fromUs);
            while (true) {
                int track = extractor.getSampleTrackIndex();
                if (track < 0) {
                    break;
                }
                long time = extractor.getSampleTime();
                // A positive toUs is exclusive, while toUs <= 0 copies up to the end of the file.
                if (toUs > 0 && time >= toUs) {
                    break;
                }
                info.size = extractor.readSampleData(buffer, 0);
                if (info.size < 0) {
                    break;
                }
                if (firstUs < 0) {
                    firstUs = time;
                }
                info.offset = 0;
                // Output times are measured from the first copied sample and clamped at 0 for any
                // later sample that carries an earlier time.
                info.presentationTimeUs = Math.max(0L, time - firstUs);
                info.flags = extractor.getSampleFlags();
                if (outTrack[track] >= 0) {
                    muxer.writeSampleData(outTrack[track], buffer, info);
                }
                action.sendProgress(Math.min(1f, (time - fromUs) / span));
                extractor.advance();
            }
            if (extra != null && extraTrack >= 0) {
                extra.seekTo(extraFromUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                long extraFirst = -1;
                // The extra audio may last as long as the copied main span. If nothing was copied,
                // firstUs is still -1 and the whole endUs is used.
                long lengthUs = endUs - Math.max(0L, firstUs);
                while (true) {
                    info.size = extra.readSampleData(buffer, 0);
                    if (info.size < 0) {
                        break;
                    }
                    long time = extra.getSampleTime();
                    if (extraFirst < 0) {
                        extraFirst = time;
                    }
                    // Extra audio times restart at 0 from its own first read sample, and copying
                    // stops once they reach lengthUs.
                    if (time - extraFirst >= lengthUs) {
                        break;
                    }
                    info.offset = 0;
                    info.presentationTimeUs = time - extraFirst;
                    info.flags = extra.getSampleFlags();
                    muxer.writeSampleData(extraTrack, buffer, info);
                    extra.advance();
                }
            }
            // stop is reached only after a complete copy. On an exception, the finally block still
            // releases the muxer and both extractors.
            muxer.stop();
        } finally {
            muxer.release();
            extractor.release();
            if (extra != null) {
                extra.release();
            }
        }
    }
}
