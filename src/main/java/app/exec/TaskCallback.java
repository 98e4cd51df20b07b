/*
 * Acts as all four listener types at once and forwards outcomes into the owner TaskResult.
 * onFailure passes the exception straight through, while onSuccess always fails the owner. In
 * onComplete only mode matters: mode 3 always fails the owner, and any other mode calls
 * setCanceled for a canceled input and fails the owner otherwise.
 */
package app.exec;

import app.task.OnCanceledListener;
import app.task.OnCompleteListener;
import app.task.OnFailureListener;
import app.task.OnSuccessListener;
import app.tasks.PendingTask;
import exec.TaskResult;

public final class TaskCallback implements OnCompleteListener, OnSuccessListener, OnCanceledListener, OnFailureListener, PendingTask {
    public final TaskResult owner;
    public final int mode;

    public TaskCallback(TaskResult task, int mode) {
        this.mode = mode;
        this.owner = task;
    }

    // each "throw null" raises a NullPointerException that is reported as the owner's failure
    @Override
    public void onComplete(TaskResult config) {
        switch (mode) {
            case 3:
                try {
                    throw null;
                } catch (Exception e) {
                    owner.setException(e);
                    return;
                }
            default:
                // Example: mode 5 with a canceled config calls owner.setCanceled and sets no
                // exception; the same config under mode 3 still fails.
                if (config.canceled) {
                    owner.setCanceled();
                } else {
                    try {
                        throw null;
                    } catch (Exception e) {
                        owner.setException(e);
                    }
                }
        }
    }

    @Override
    public void onFailure(Exception exception) {
        owner.setException(exception);
    }

    @Override
    public void onSuccess(Object config) {
        try {
            throw null;
        } catch (Exception e) {
            owner.setException(e);
        }
    }
}
