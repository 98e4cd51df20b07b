package app.media;

import app.deviceinfo.CrashReporter;

import com.mobile.eris.activity.UMediaPickerActivity;

/**
 * Ends a video recording of the media picker a moment after its stop was asked for (kind 8): the
 * progress timer stops, then the recording is finished and handed to the picker's listener. With
 * interrupted set (the camera was reopened while recording), the recorder is only released and
 * nothing is handed on.
 */
public final class ResetRunnable implements Runnable {
    public final int kind;
    public final UMediaPickerActivity activity;
    public final boolean interrupted;

    public ResetRunnable(int kind, UMediaPickerActivity activity, boolean interrupted) {
        this.kind = kind;
        this.activity = activity;
        this.interrupted = interrupted;
    }

    @Override
    public void run() {
        if (this.kind != 8) {
            return;
        }
        try {
            this.activity.stopTimer();
            if (this.interrupted) {
                this.activity.videoRecorder.releaseRecorder();
            } else {
                this.activity.videoRecorder.finishRecording();
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }
}
