package progress;

/**
 * Told how far a running upload has got, in percent.
 */
public interface ProgressListener {
    void onProgress(int progress);
}
