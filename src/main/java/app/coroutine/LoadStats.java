package app.coroutine;

import app.storage.ImageLoader;

/**
 * How much a sender has handled since its last reset: frames counted from startTime.
 */
public final class LoadStats {
    public final ImageLoader source;
    public int frameCount;
    public long startTime = System.currentTimeMillis();

    public LoadStats(ImageLoader source) {
        this.source = source;
    }

    /** Frames per second since startTime. */
    public float getFrameRate() {
        long elapsed = System.currentTimeMillis() - startTime;
        return elapsed <= 0 ? 0f : frameCount * 1000f / elapsed;
    }
}
