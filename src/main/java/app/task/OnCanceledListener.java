package app.task;

/**
 * Marks a listener for a canceled task (app.exec.ExecutorTask kind 0). The executor's runnable
 * (app.dialog.TaskRunnable case 3) calls the listener's owner directly, so there is no method here.
 */
public interface OnCanceledListener {
}
