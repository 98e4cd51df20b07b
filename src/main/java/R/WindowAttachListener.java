package R;

import android.view.View;

import app.deviceinfo.CrashReporter;

public final class WindowAttachListener implements View.OnAttachStateChangeListener {

    @Override
    public final void onViewAttachedToWindow(View view) {
    }

    /**
     * Detaching the view clears the shared stream session; attaching does nothing.
     */
    @Override
    public final void onViewDetachedFromWindow(View view) {
        try {
            StreamSessionManager.getInstance().setSession(null);
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }
}
