/*
 * Produces a silent copy of a video by remuxing only its video track, from time 0 for duration
 * milliseconds or to the end, then moves on to the next step.
 */
package app.media;

import app.deviceinfo.CrashReporter;

import java.io.File;

/**
 * "ActionRemoveVideoBgm": the video without its sound, duration milliseconds long (0: the whole
 * video).
 */
public class RemoveBgmAction extends MediaEditAction {
    public long duration;
    public File inputFile;

    public RemoveBgmAction(String action) {
        super(action);
    }

    @Override
    public void run() {
        sendBegin();
        try {
            // duration 8000 becomes toUs 8,000,000, while duration 0 becomes toUs 0, which remux
            // treats as the end of the file.
            CutVideoAction.remux(this, outputFile != null ? outputFile : inputFile, currentFile, 0L, duration * 1000L, true, false, null, 0L);
            processNext();
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
            sendStop();
        }
    }
}
