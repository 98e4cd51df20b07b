package app.audiomix;

import android.graphics.Bitmap;

import app.live.overlay.FrameSequence;

import java.io.File;

/**
 * What an edited video is exported with: the trim range and full length (ms), the source and the
 * output, the mixed-in audio with its range in the player (startOffset to endOffset, ms) and
 * whether the original sound stays, and the overlay picture with its animated frames.
 */
public final class ExportSettings {
    public Integer trimStartMs;
    public Integer trimEndMs;
    public Integer durationMs;
    public File sourceFile;
    public File outputFile;
    public File audioFile;
    public boolean volumeOn;
    // 1: the mixed-in audio plays over the original sound (the editor's mix box), 0: it replaces it
    public int audioOptions;
    public int startOffset;
    public int endOffset;
    public Bitmap overlay;
    public FrameSequence frames;
}
