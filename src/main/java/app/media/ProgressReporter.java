package app.media;

import app.deviceinfo.CrashReporter;

import java.io.File;

/**
 * "ActionAddVideoBgm": lays audioFile, from startTime on, under the video as far as the video
 * lasts. Without mixAudio the video's own sound is dropped and the music is its only audio track;
 * with it the own sound stays as the first audio track and the music comes as a second one. The
 * audio transcoder reports its share of the work through report.
 */
public class ProgressReporter extends MediaEditAction {
    public long startTime;
    public long duration;
    public File audioFile;
    public File inputFile;
    public boolean mixAudio;

    public ProgressReporter(String action) {
        super(action);
    }

    public void report(float progress) {
        sendProgress(progress);
    }

    @Override
    public void run() {
        sendBegin();
        try {
            CutVideoAction.remux(this, outputFile != null ? outputFile : inputFile, currentFile, 0L, 0L, true, mixAudio, audioFile, startTime * 1000L);
            processNext();
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
            sendStop();
        }
    }
}
