package app.audiomix;

import android.graphics.Bitmap;

import app.live.overlay.FrameSequence;

import java.io.File;

/**
 * What an edited video is exported with (TaskHandler.exportVideo): the trim range and the full
 * length (ms), the source and the output, the music laid under it with its range (ms), whether the
 * music replaces the video's own sound and whether that sound is kept at all, and the overlay
 * picture with its animated frames.
 */
public final class VideoExportSpec {
    public Integer trimStart;
    public Integer trimEnd;
    public Integer videoLength;
    public File inputFile;
    public File outputFile;
    public File bgmFile;
    public int bgmStart;
    public int bgmEnd;
    public boolean replaceAudio;
    public boolean keepOriginalAudio;
    public Bitmap overlayBitmap;
    public FrameSequence animation;
}
