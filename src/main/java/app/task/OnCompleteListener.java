package app.task;

import exec.TaskResult;

/** Told when a task ends, whatever its outcome (app.exec.ExecutorTask kind 3). */
public interface OnCompleteListener {
    void onComplete(TaskResult task);
}
