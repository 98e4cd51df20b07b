/*
 * Keeps the six arguments of one message view so that run, when it later executes on the UI
 * thread, passes them unchanged to GameOverlayController.addMessageView.
 */
package app.ui3;

import android.graphics.Point;
import android.view.ViewGroup;

import app.deviceinfo.CrashReporter;

/**
 * Adds a game message view on the UI thread for GameOverlayController.showMessageOnUiThread when
 * it is called from another thread.
 */
public final class CanvasTarget implements Runnable {
    /**
     * The fields are final and set once in the constructor, so run uses exactly what the caller
     * passed, however late it executes.
     */
    public final GameOverlayController controller;
    public final ViewGroup targetLayout;
    public final String text;
    public final Point startPoint;
    public final int messageType;
    public final int textSize;

    public CanvasTarget(GameOverlayController controller, ViewGroup targetLayout, String text, Point startPoint, int messageType, int textSize) {
        this.controller = controller;
        this.targetLayout = targetLayout;
        this.text = text;
        this.startPoint = startPoint;
        this.messageType = messageType;
        this.textSize = textSize;
    }

    @Override
    public final void run() {
        // Any exception is logged to the crash reporter and not rethrown, so it never escapes the
        // posted Runnable.
        try {
            this.controller.addMessageView(this.targetLayout, this.text, this.startPoint, this.messageType, this.textSize);
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }
}
