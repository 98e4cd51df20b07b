package app.common;

import app.compose.ComposeTask;
import app.dialog.TaskRunnable;

/**
 * A target kept with an index. The compose job's input is one (index 0, the opened file's
 * descriptor as target); the composer's progress callback is index 12, whose target is the
 * TaskRunnable running the compose job.
 */
public final class IndexedTask {
    public final Object target;
    public final int index;

    public IndexedTask(Object target, int index) {
        this.target = target;
        this.index = index;
    }

    /**
     * Index 12: passes the composer's progress on to the compose job's listener, when it has one.
     */
    public void onProgress(double progress) {
        if (index == 12) {
            ComposeTask composeTask = (ComposeTask) ((TaskRunnable) target).target;
            if (composeTask.listener != null) {
                composeTask.listener.onProgress(progress);
            }
        }
    }
}
