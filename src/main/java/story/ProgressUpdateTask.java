package story;

import app.deviceinfo.CrashReporter;
import app.streaming.mux.TaskHandler;
import app.ui4.ProgressDialogHelper;

/**
 * Adds one step of a video task's progress to its dialog on the UI thread. TaskHandler posts it
 * for the shared-video transcode (kind 3) and the picker's (kind 4); in both the dialog is the
 * handler's source. The step is a fraction of the whole and the dialogs count to 10.
 */
public final class ProgressUpdateTask implements Runnable {
    public final TaskHandler handler;
    public final float step;
    public final int kind;

    public ProgressUpdateTask(TaskHandler handler, float step, int kind) {
        this.handler = handler;
        this.step = step;
        this.kind = kind;
    }

    @Override
    public void run() {
        try {
            ((ProgressDialogHelper) handler.source).addProgress(step * 10.0F);
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }
}
