package exec;

/**
 * A task's outcome: a value, an error or a cancellation, each read and set under lock. The
 * listeners of app.exec.ExecutorTask and app.exec.TaskCallback read it through app.dispatch.TaskDispatcher.
 */
public class TaskResult {
    public final Object lock = new Object();
    public boolean complete;
    public boolean canceled;
    public Object value;
    public Exception error;

    /** True once the task ended with neither an error nor a cancellation. */
    public final boolean isSuccessful() {
        synchronized (lock) {
            return complete && !canceled && error == null;
        }
    }

    public final void setException(Exception exception) {
        synchronized (lock) {
            if (complete) {
                return;
            }
            complete = true;
            error = exception;
        }
    }

    public final void setCanceled() {
        synchronized (lock) {
            if (complete) {
                return;
            }
            complete = true;
            canceled = true;
        }
    }

    /** Run by the cancel listener's executor: the task that waited on a canceled one is canceled too. */
    public final void execute() {
        setCanceled();
    }
}
