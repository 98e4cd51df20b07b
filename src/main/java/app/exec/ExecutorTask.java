/*
 * Binds one listener to an executor and decides, for each completed TaskResult, whether to post a
 * runnable carrying this object onto that executor. The constructor used fixes kind and stores the
 * listener in task. dispatch reads kind to pick the condition and the runnable, and clearTask
 * drops the listener under lock.
 */
package app.exec;

import app.dialog.TaskRunnable;
import app.dispatch.TaskDispatcher;
import app.task.OnCanceledListener;
import app.task.OnCompleteListener;
import app.task.OnFailureListener;
import app.task.OnSuccessListener;

import exec.TaskResult;

import java.util.concurrent.Executor;

public final class ExecutorTask {
    // set by the constructor used; selects the rule applied in dispatch
    public final int kind;

    public final Executor executor;

    /**
     * Each instance has its own lock, which guards writes to task.
     */
    public final Object lock;
    /**
     * Holds the listener until clearTask nulls it; typed Object so one field serves all four
     * listener types.
     */
    public Object task;

    public ExecutorTask(Executor executor, OnCanceledListener cancelListener) {
        this.kind = 0;
        this.lock = new Object();
        this.task = cancelListener;
        this.executor = executor;
    }

    public ExecutorTask(Executor executor, OnFailureListener failureListener) {
        this.kind = 1;
        this.lock = new Object();
        this.task = failureListener;
        this.executor = executor;
    }

    /**
     * The only constructor that requires a MainThreadExecutor, because dispatch for kind 2 casts
     * executor back to that type.
     */
    public ExecutorTask(MainThreadExecutor executor, OnSuccessListener successListener) {
        this.kind = 2;
        this.lock = new Object();
        this.task = successListener;
        this.executor = executor;
    }

    public ExecutorTask(Executor executor, OnCompleteListener completeListener) {
        this.kind = 3;
        this.lock = new Object();
        this.task = completeListener;
        this.executor = executor;
    }

    /**
     * All four branches do the same thing, so the result does not depend on kind.
     */
    public final void clearTask() {
        switch (this.kind) {
            case 0:
                synchronized(this.lock) {
                    this.task = null;
                    return;
                }
            case 1:
                synchronized(this.lock) {
                    this.task = null;
                    return;
                }
            case 2:
                synchronized(this.lock) {
                    this.task = null;
                    return;
                }
            default:
                synchronized(this.lock) {
                    this.task = null;
                    return;
                }
        }
    }

    public final void dispatch(final TaskResult task) {
        switch (this.kind) {
            case 0:
                // The cancel listener is posted only for canceled results; any other result posts
                // nothing.
                if (task.canceled) {
                    this.executor.execute(
                            new TaskRunnable(this, 3));
                }
                return;
            case 1:
                // Kind 1 posts for every result, whatever its outcome.
                this.executor.execute(
                        new TaskDispatcher(this, task, 3));
                return;
            case 2:
                // Kind 2 posts only when the task is successful and not canceled.
                if (task.isSuccessful() && !task.canceled) {
                    ((MainThreadExecutor) this.executor).execute(
                            new TaskDispatcher(this, task, 5));
                }
                return;
            default:

                // The complete kind uses the same condition and code 5 as kind 2, but on whatever
                // executor it was given.
                if (task.isSuccessful() && !task.canceled) {
                    this.executor.execute(
                            new TaskDispatcher(this, task, 5));
                }
        }
    }
}
