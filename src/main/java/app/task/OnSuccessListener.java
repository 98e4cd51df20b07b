package app.task;

/** Told the value of a task that ended without an error (app.exec.ExecutorTask kind 2). */
public interface OnSuccessListener {
    void onSuccess(Object result);
}
