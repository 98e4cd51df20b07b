/*
 * Runs MessageListLoader.clearSelection on a stored view when posted, and reports any exception to
 * the crash reporter instead of letting it reach the running thread.
 */
package app.ui;

import android.view.View;

import app.deviceinfo.CrashReporter;

public final class ViewRunnable implements Runnable {
    public final int mode;
    public final MessageListLoader owner;
    public final View view;

    public ViewRunnable(MessageListLoader msgListLoader, View view, int mode) {
        this.mode = mode;
        this.owner = msgListLoader;
        this.view = view;
    }

    @Override
    public void run() {
        // Mode 0 and every other mode run the same call; a null owner makes getClass throw, and
        // that exception is caught and reported like any other.
        switch (this.mode) {
            case 0: {
                try {
                    MessageListLoader msgListLoader = this.owner;
                    View view = this.view;
                    msgListLoader.getClass();
                    MessageListLoader.clearSelection(view);
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }
            }
            default: {
                try {
                    MessageListLoader msgListLoader = this.owner;
                    View view = this.view;
                    msgListLoader.getClass();
                    MessageListLoader.clearSelection(view);
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                return;
            }
        }
    }
}
