package app.dispatch;

import app.deviceinfo.CrashReporter;

import listener.ErrorListener;

/**
 * Hands a failure to its listener on the thread the task is posted to. Kind 2, the one
 * UiActionTask builds for a failed crop load, passes arg as the Exception to target's onError.
 */
public final class CallbackTask implements Runnable {
    public final Object target;
    public final Object arg;
    public final int kind;

    public CallbackTask(Object target, Object arg, int kind) {
        this.target = target;
        this.arg = arg;
        this.kind = kind;
    }

    @Override
    public void run() {
        try {
            ((ErrorListener) target).onError((Exception) arg);
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }
}
