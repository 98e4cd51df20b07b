package listener;

import android.app.ProgressDialog;

import java.io.File;

import app.deviceinfo.CrashReporter;
import app.media2.CameraRecorder;
import app.ui4.LoadCallback;

import compress.VideoCompressTask;

/**
 * Follows the re-encoding of a recorded video to 240 lines (CameraRecorder.compressIfNeeded):
 * the progress shows in the dialog; once done, the smaller file replaces the recording at the
 * path given after the first "|" of value. Either way the dialog closes and the listener gets
 * value, so a failed compression sends the original recording.
 */
public final class CompressCallback implements VideoCompressTask.CompressListener {
    public final CameraRecorder recorder;
    public final File tempFile;
    public final LoadCallback listener;
    public final String value;
    public final ProgressDialog dialog;

    public CompressCallback(CameraRecorder recorder, File tempFile, LoadCallback listener, String value, ProgressDialog dialog) {
        this.recorder = recorder;
        this.tempFile = tempFile;
        this.listener = listener;
        this.value = value;
        this.dialog = dialog;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onSuccess() {
        try {
            File source = new File(value.split("\\|")[1]);
            if (tempFile.exists() && source.delete()) {
                tempFile.renameTo(source);
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
        finish();
    }

    @Override
    public void onFail() {
        finish();
    }

    @Override
    public void onProgress(float percent) {
        dialog.setProgress(Math.round(percent));
    }

    private void finish() {
        try {
            dialog.dismiss();
            listener.onSuccesfull(value);
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }
}
