package app.tiles;

/**
 * Told how far a player has got: the position and the duration in milliseconds, and whether it
 * is still buffering (the audio mix editor's playhead follows it).
 */
public interface ProgressListener {
    void updateProgress(long progressMs, int durationMs, boolean buffering);
}
