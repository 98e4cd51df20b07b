/*
 * Reports an outcome on the ProgressDialogHelper held as the TaskHandler's source: mode 0 shows
 * completion, and any other mode shows failure. Nothing is caught, so a source of another type
 * fails with ClassCastException.
 */
package com.mobile.eris.activity;

import app.streaming.mux.TaskHandler;
import app.ui4.ProgressDialogHelper;

public final class CallbackRunnable implements Runnable {
    public final int mode;

    public final TaskHandler holder;

    public CallbackRunnable(TaskHandler holder,
                            int mode) {
        this.mode = mode;
        this.holder = holder;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                ((ProgressDialogHelper) this.holder.source).showCompleted();
                return;
            }
            default: {
                ((ProgressDialogHelper) this.holder.source).showFailed();
            }
        }
    }
}
