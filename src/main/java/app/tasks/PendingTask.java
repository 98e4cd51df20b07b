package app.tasks;

/** The listener an ExecutorTask holds until its task completes (app.exec.TaskCallback). */
public interface PendingTask {
}
