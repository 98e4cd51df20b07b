/*
 * Under the lock of the owner's SecureConfigReader target, the task returns false without moving
 * anything if the board renderer reports pending work. Otherwise it slides the holder's person
 * view to the corner with a MenuAnimator (kind 4) callback and returns true. The animator is
 * reached as owner.owner, then host, then activityRef. If that path throws, it retries the move
 * with AppCallbacks kind 5, logs both errors and returns false.
 */
package app.bubble;

import app.broadcast.ui.BroadcastController;
import app.callback.MenuAnimator;
import R.AppCallbacks;
import R.GameCallbacks;
import app.crypto.SecureConfigReader;
import app.deviceinfo.CrashReporter;
import app.streaming.mux.TaskHandler;

public final class ShotRetryTask {
    public final GameCallbacks owner;
    public final TaskHandler holder;

    public ShotRetryTask(GameCallbacks owner, TaskHandler holder) {
        this.owner = owner;
        this.holder = holder;
    }

    public final boolean retryWithCallback(boolean b) {
        boolean returnValue = false;
        try {
            synchronized (((SecureConfigReader) owner.owner).target) {
                BoardRenderer binder = ((BroadcastController) ((SecureConfigReader) owner.owner).host).sessionHolder.engine;

                // A missing renderer counts as having no pending work, so the move goes ahead.
                if (binder != null) {
                    boolean hasWork = binder.hasPendingWork();

                    if (hasWork) {
                        returnValue = false;
                        return returnValue;
                    }
                }

                MenuAnimator interceptor = new MenuAnimator(4, this, b);
                ((BubbleAnimator) ((BroadcastController) ((SecureConfigReader) owner.owner).host).activityRef)
                        .moveBubbleViewToCorner(holder, interceptor);
                returnValue = true;
            }
        } catch (Exception e) {
            // The fallback move has its own try so a second failure is logged without hiding the
            // first one.
            try {
                AppCallbacks finishCallback = new AppCallbacks(5);
                ((BubbleAnimator) ((BroadcastController) ((SecureConfigReader) owner.owner).host).activityRef)
                        .moveBubbleViewToCorner(holder, finishCallback);
            } catch (Exception e1) {
                CrashReporter.instance.logError(e1, false);
            }

            CrashReporter.instance.logError(e, true);
        }
        return returnValue;
    }
}
