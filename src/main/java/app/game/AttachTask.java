package app.game;

import android.view.View;

import app.deviceinfo.CrashReporter;
import app.ui4.LoadCallback;

/**
 * Posted on a game view right after it is handed to its owner (the board host, arena board, bridge
 * or renderer, told apart by kind). It runs once the view has been laid out and tells the load
 * callback that the view is in place.
 */
public final class AttachTask implements Runnable {
    public final Object target;
    public final int kind;
    public final View view;
    public final LoadCallback callback;

    public AttachTask(Object target, int kind, View view, LoadCallback callback) {
        this.target = target;
        this.kind = kind;
        this.view = view;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            if (this.callback != null) {
                this.callback.onSuccesfull();
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }
}
