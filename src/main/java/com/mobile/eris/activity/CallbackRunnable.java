package com.mobile.eris.activity;

public final class CallbackRunnable implements Runnable {
    public final int mode;

    public final AppContextHolder.TaskHandler holder;

    public CallbackRunnable(AppContextHolder.TaskHandler holder,
                            int mode) {
        this.mode = mode;
        this.holder = holder;
    }

    @Override
    public final void run() {
        // Mode 0 reports completion and any other mode reports failure. holder.source must be a
        // ProgressDialogHelper.
        switch (this.mode) {
            case 0: {
                ((AppContext.ProgressDialogHelper) this.holder.source).showCompleted();
                return;
            }
            default: {
                ((AppContext.ProgressDialogHelper) this.holder.source).showFailed();
            }
        }
    }
}
