/*
 * Callbacks for a running job: start, end and progress as a float.
 */
package app.audiomix;

public interface PlaybackListener {
    void onPlay();

    void onDone();

    void onProgress(float progress);
}
