package tasks;

/**
 * What a kind-23 app.ui3.TaskHandler works for; the handler keeps it as its target.
 */
public interface TaskHost {
}
