/*
 * Reports FALSE to the load callback, logging any exception it throws instead of letting it
 * propagate.
 */
package app.effects;

import app.ui4.LoadCallback;
import app.deviceinfo.CrashReporter;

public final class CallbackRunnable implements AnimatedRowLayout {
    public final LoadCallback callback;

    public CallbackRunnable(LoadCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void execute() {
        try {
            callback.onSuccesfull(Boolean.FALSE);
        } catch (Exception exception) {
            CrashReporter.instance.logError(exception, true);
        }
    }
}
