package tasks;

import app.callback.Action;
import app.deviceinfo.CrashReporter;
import app.live.ui.InviteHelper;
import app.ui3.TaskHandler;

import callbacks.Invoker1;

import modes.ExecutionMode;

/**
 * Work that app.ui3.TaskHandler.runTask queues on the background executor (through a
 * DeferredTask, which calls invoke). It hands the handler to the callback; when that throws, the
 * error is logged and the failure callback is told.
 */
public final class QueuedTask implements Action {
    public final TaskHandler handler;
    public final Invoker1 callback;
    public final Invoker1 resultCallback;
    public final ExecutionMode mode;
    public final InviteHelper failureCallback;

    public QueuedTask(TaskHandler handler, Invoker1 callback, Invoker1 resultCallback, ExecutionMode mode, InviteHelper failureCallback) {
        this.handler = handler;
        this.callback = callback;
        this.resultCallback = resultCallback;
        this.mode = mode;
        this.failureCallback = failureCallback;
    }

    @Override
    public void invoke() {
        try {
            callback.invoke(handler);
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
            failureCallback.onFinished();
        }
    }
}
