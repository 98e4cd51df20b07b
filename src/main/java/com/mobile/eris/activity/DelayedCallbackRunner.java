/*
 * Reports the end of a task on the ProgressDialogHelper held in a TaskHandler's source field: type
 * 0 calls showCompleted, and any other type calls showFailed.
 */
package com.mobile.eris.activity;

import app.ui4.ProgressDialogHelper;
import app.streaming.mux.TaskHandler;

public final class DelayedCallbackRunner implements Runnable {

    public final int type;
    public final TaskHandler handler;

    public DelayedCallbackRunner(TaskHandler taskHandler, int type) {
        this.type = type;
        this.handler = taskHandler;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.type) {
            case 0:
                // source must hold a ProgressDialogHelper at this point, since it is cast without
                // a check and nothing here catches an error.
                TaskHandler taskHandler = this.handler;
                ((ProgressDialogHelper) taskHandler.source).showCompleted();
                return;
            default:
                TaskHandler failedHandler = this.handler;
                ((ProgressDialogHelper) failedHandler.source).showFailed();
                return;
        }
    }
}
