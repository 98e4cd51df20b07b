package R;

import android.view.View;

import app.deviceinfo.CrashReporter;

public final class WindowAttachListener implements View.OnAttachStateChangeListener {

    @Override
    public final void onViewAttachedToWindow(View view) {
    }

    /**
     * Detaching the grid dismisses the shared inline previews (all hosts); attaching does nothing.
     */
    @Override
    public final void onViewDetachedFromWindow(View view) {
        try {
            InlinePreviewManager.getInstance().dismissOverlay(null);
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }
}
