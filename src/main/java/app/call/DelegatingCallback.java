/*
 * Routes signaling callbacks by kind. Kind 0 forwards both events to another DelegatingCallback;
 * any other kind treats the target as an ActionRunnable whose subject is a StreamSession.
 */
package app.call;

import app.ui3.ActionRunnable;

import org.json.JSONObject;

import app.deviceinfo.CrashReporter;

public final class DelegatingCallback implements SignalCallback {

    public final int kind;
    public final Object target;

    public DelegatingCallback(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onFailed() {
        switch (this.kind) {
            case 0:
                ((DelegatingCallback) this.target).onFailed();
                break;
            default:
                ((StreamSession) ((ActionRunnable) target).subject).onRetryFailed();
                break;
        }
    }

    @Override
    public final void onResponse(JSONObject jSONObject) {
        switch (kind) {
            case 0:
                ((DelegatingCallback) target).onResponse(jSONObject);
                return;
            default:
                StreamSession streamSession = (StreamSession) ((ActionRunnable) target).subject;
                // A response stops the session's listener. retryScheduled is reset in the finally
                // block whether onStop returns or throws.
                try {
                    streamSession.listener.onStop();
                    return;
                } catch (Exception e2) {
                    CrashReporter.instance.logError(e2, true);
                    return;
                } finally {
                    streamSession.retryScheduled = false;
                }
        }
    }
}
