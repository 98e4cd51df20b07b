package tasks;

import R.AppCallbacks;

/**
 * The callbacks app.ui3.TaskHandler.runTask hands its queued work; unset until the app sets them.
 */
public final class TaskDefaults {
    public static AppCallbacks callbacks;
}
