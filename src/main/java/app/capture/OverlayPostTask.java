package app.capture;

import android.view.View;
import android.widget.RelativeLayout;

import app.deviceinfo.CrashReporter;
import app.ui2.TaskCallback;

/**
 * Posted by LiveGiftAnimator.animateOverlay once the floating view has been added to the overlay
 * container, so it is measured: the view then floats in beside its anchor (startFloatingView),
 * pinned or returning as asked, and the callback is told when it has arrived.
 */
public final class OverlayPostTask implements Runnable {
    public final LiveGiftAnimator animator;
    public final boolean pinned;
    public final View anchorView;
    public final RelativeLayout container;
    public final View view;
    public final View parentView;
    public final String text;
    public final boolean returning;
    public final TaskCallback callback;

    public OverlayPostTask(LiveGiftAnimator animator, boolean pinned, View anchorView, RelativeLayout container, View view, View parentView, String text, boolean returning, TaskCallback callback) {
        this.animator = animator;
        this.pinned = pinned;
        this.anchorView = anchorView;
        this.container = container;
        this.view = view;
        this.parentView = parentView;
        this.text = text;
        this.returning = returning;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            LiveGiftAnimator.startFloatingView(animator, anchorView, view, parentView, text, pinned, returning, callback);
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }
}
