/*
 * Runs as a posted task, so the label's on-screen location is read after layout. It then starts
 * GameOverlayController.showFloatingScore from that point.
 */
package app.ui3;

import android.graphics.Point;
import android.view.View;
import android.widget.TextView;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.gifts.GameHandler;

public final class PostShowRunnable implements Runnable {
    public final GameHandler panel;
    public final View view;
    public final TextView label;
    public final OverlayItem item;
    public final int value;
    public final CallbackHandler callback;

    public PostShowRunnable(GameHandler panel, TextView label, OverlayItem item, View view, int value, CallbackHandler callback) {
        this.panel = panel;
        this.label = label;
        this.item = item;
        this.view = view;
        this.value = value;
        this.callback = callback;
    }

    @Override
    public final void run() {
        TextView label = this.label;
        try {
            Point scoreIconStartPoint = AppUtils.getViewLocation(label);
            // panel.extra must hold the GameOverlayController; any other type throws, and the
            // exception is caught and logged.
            GameOverlayController overlayController = (GameOverlayController) panel.extra;

            OverlayItem item = this.item;
            // The arguments are positional: view is the gradient view, item.height is passed as
            // the points, value as srcSlotId, and the label's location as targetPoint.
            overlayController.showFloatingScore(item, view, label, item.height, value, scoreIconStartPoint, new CallbackHandler(this, 3));
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }
}
