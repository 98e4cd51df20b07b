/*
 * Callback that receives the config's callbackId when ProgressDialogHelper.finishAndNotify runs.
 */
package app.ui4;

public interface ProgressListener {
    void onCompleted(long j);
}
