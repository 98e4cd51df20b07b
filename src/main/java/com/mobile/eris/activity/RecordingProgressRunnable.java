package com.mobile.eris.activity;

import app.deviceinfo.CrashReporter;
import app.deviceinfo.DateUtils;

/**
 * One tick of the media picker's recording timer, run on the UI thread (UiDelayTask posts it every
 * 300 ms). The ring and the time label show the seconds since startTime; once the ring's maximum
 * (settings.frameWidth seconds) is reached the timer stops and the recording is finished.
 */
public final class RecordingProgressRunnable implements Runnable {
    public final UiDelayTask task;
    public final long startTime;

    public RecordingProgressRunnable(UiDelayTask task, long startTime) {
        this.task = task;
        this.startTime = startTime;
    }

    @Override
    public final void run() {
        UMediaPickerActivity activity = this.task.activity;
        try {
            if (!activity.progressRunning) {
                return;
            }
            float seconds = (DateUtils.currentTimeMillis() - this.startTime) / 1000f;
            activity.progress = seconds;
            activity.progressView.setValue(seconds);
            // For example 75 s shows as 01:15.
            activity.timeLabel.setText(DateUtils.formatMinutes((int) seconds));
            if (seconds >= activity.settings.frameWidth) {
                activity.progressRunning = false;
                activity.stopTimer();
                activity.pendingState = 0;
                activity.videoRecorder.finishRecording();
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }
}
