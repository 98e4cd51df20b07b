package app.video;

/**
 * What a video compose job reports to its listener: progress from 0 to 1, the end of a compose
 * that returned normally, and a failure.
 */
public interface CompletionHandler {
    void onProgress(double progress);

    void onComplete();

    void onFailed(Exception exception);
}
