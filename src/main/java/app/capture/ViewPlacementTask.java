/*
 * Runnable that either removes an anchor view or starts a floating view. When animate is set and
 * there is no target view, the anchor is removed from the container. In every other case
 * startFloatingView is called with the content, anchor, target, label, instant flag, animate flag
 * and callback. Exceptions are logged.
 */
package app.capture;

import android.view.View;
import android.widget.RelativeLayout;

import app.deviceinfo.CrashReporter;
import app.ui2.TaskCallback;

public final class ViewPlacementTask implements Runnable {
    public final String label;
    public final boolean instant;
    public final boolean animate;
    public final View content;
    public final View anchor;
    public final TaskCallback callback;
    public final LiveGiftAnimator host;
    public final View target;
    public final RelativeLayout container;

    public ViewPlacementTask(LiveGiftAnimator host, boolean animate, View target, RelativeLayout container, View anchor, View content, String label, boolean instant, TaskCallback callback) {
        this.host = host;
        this.animate = animate;
        this.target = target;
        this.container = container;
        this.anchor = anchor;
        this.content = content;
        this.label = label;
        this.instant = instant;
        this.callback = callback;
    }

    public final void run() {
        boolean localAnimate = this.animate;
        View localAnchor = this.anchor;
        RelativeLayout localContainer = this.container;
        try {
            // Example: animate true with target null removes the anchor. animate false with target
            // null still calls startFloatingView, passing a null target.
            if (localAnimate && this.target == null) {
                this.host.removeViewSafely(localContainer, localAnchor, null);
                return;
            }
            LiveGiftAnimator.startFloatingView(this.host, this.content, localAnchor, this.target, this.label, this.instant, localAnimate, this.callback);
        } catch (Exception exception) {
            CrashReporter.instance.logError(exception, true);
        }
    }
}
