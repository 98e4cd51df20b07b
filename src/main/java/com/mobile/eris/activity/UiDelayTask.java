/*
 * Runs on a Timer thread and passes each run, through runOnUiThread, to the activity's main thread
 * as a RecordingProgressRunnable that carries this task and its delay.
 */
package com.mobile.eris.activity;

import java.util.TimerTask;

public final class UiDelayTask extends TimerTask {

    public final UMediaPickerActivity activity;
    public final long delay;

    public UiDelayTask(final UMediaPickerActivity activity, final long delay) {
        this.activity = activity;
        this.delay = delay;
    }

    @Override
    public final void run() {
        final RecordingProgressRunnable r = new RecordingProgressRunnable(this, delay);
        activity.runOnUiThread(r);
    }
}
