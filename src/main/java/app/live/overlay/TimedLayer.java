package app.live.overlay;

import android.graphics.Rect;

/**
 * A picture laid over a video for a span of its playback: the sequence's bitmaps drawn at area,
 * from startMs to endMs (both inclusive).
 */
public final class TimedLayer {
    public FrameSequence sequence;
    public Rect area;
    public long startMs;
    public long endMs;
}
