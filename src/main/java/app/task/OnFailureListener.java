package app.task;

/** Told the error of a task that failed (app.exec.ExecutorTask kind 1). */
public interface OnFailureListener {
    void onFailure(Exception exception);
}
