/*
 * Keeps one target object and uses it from several unrelated callbacks: a Play services Task
 * listener that passes a non-blank string result to ScrollPostRunnable, a location handler feeding
 * a LocationCache, a wake lock holder, and a timer step that shows one queued gift notification.
 * Each method casts target to its own type, so an instance must be built with the target that the
 * method it serves expects.
 */
package app.ui4;

import android.content.Context;
import android.os.PowerManager;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.LocationCache;
import app.dialogs.NotificationPopup;
import app.live2.LiveBroadcastController;
import app.ui2.DispatchTimerTask;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.activity.MainActivity;

import java.util.Map;

public final class ActionDispatcher implements OnCompleteListener {
    public static final ActionDispatcher DEFAULT_INSTANCE = new ActionDispatcher();
    public final int kind;
    public Object target;

    public ActionDispatcher() {
        this.kind = 0;
    }

    public ActionDispatcher(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Kind 1 with the activity as target; this is the form used as a Task listener, since
     * onComplete casts target back to MainActivity.
     */
    public ActionDispatcher(MainActivity mainActivity) {
        this.kind = 1;
        // Reading the field makes sure ScrollPostRunnable is initialized.
        ScrollPostRunnable scrollRunnable = ScrollPostRunnable.INSTANCE;
        this.target = mainActivity;
    }

    /**
     * Releases the lock left by an earlier call before creating and acquiring a fresh full wake
     * lock, so one instance holds at most one lock. target must be null or a WakeLock; any
     * exception is only printed, and target stays unchanged if it occurs before the new lock is
     * stored.
     */
    public void acquireWakeLock(LiveVideoBroadcastActivity liveVideoBroadcastActivity) {
        try {
            PowerManager.WakeLock wakeLock = (PowerManager.WakeLock) this.target;
            if (wakeLock != null) {
                wakeLock.release();
            }
            PowerManager.WakeLock newWakeLock = ((PowerManager) liveVideoBroadcastActivity.getSystemService(Context.POWER_SERVICE))
                    .newWakeLock(PowerManager.FULL_WAKE_LOCK, "eris:wakeuplocker");
            this.target = newWakeLock;
            newWakeLock.acquire();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the DispatchTimerTask in target and, from its payload's shared pendingQueue, removes
     * one entry per call and shows it through NotificationPopup on the top activity's UI thread.
     * Nothing happens when the payload or queue is null or the queue is empty.
     */
    public void dispatchPendingUiCallback() {
        app.gifts.ActionDispatcher actionDispatcher = (app.gifts.ActionDispatcher) ((DispatchTimerTask) this.target).payload;
        if (actionDispatcher != null) {
            try {
                if (app.gifts.ActionDispatcher.pendingQueue != null) {
                    actionDispatcher.getClass();
                    if (!app.gifts.ActionDispatcher.pendingQueue.isEmpty()) {
                        actionDispatcher.getClass();
                        // poll removes the entry, so it is consumed even when the checks below
                        // keep it from being shown.
                        Map map = (Map) app.gifts.ActionDispatcher.pendingQueue.poll();
                        if (map != null) {
                            actionDispatcher.getClass();
                            BaseActivity topActivity = ActivityTracker.getTopActivity();
                            if (topActivity != null) {
                                // No popup is shown over a live broadcast screen, and the entry
                                // polled above is dropped in that case.
                                if (!(topActivity instanceof LiveVideoBroadcastActivity)) {
                                    topActivity.runOnUiThread(new NotificationPopup(actionDispatcher, map, topActivity, this));
                                    return;
                                }
                                return;
                            }
                            return;
                        }
                        return;
                    }
                }
            } catch (Throwable th) {
                // After any failure the error is logged and every remaining queued entry is
                // cleared.
                CrashReporter.instance.logError(th, true);
                if (actionDispatcher != null) {
                    try {
                        if (app.gifts.ActionDispatcher.pendingQueue != null) {
                            actionDispatcher.getClass();
                            app.gifts.ActionDispatcher.pendingQueue.clear();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * With kind 2, target is the LocationCache itself. With any other kind, target is a
     * LiveBroadcastController whose host is cast to LocationCache, and only that path logs its
     * exceptions instead of throwing them.
     */
    public void handleEvent(LocationFix blinkTask) {
        switch (this.kind) {
            case 2:
                ((LocationCache) this.target).onLocation(blinkTask);
                return;
            default:
                LiveBroadcastController liveBroadcastController = (LiveBroadcastController) this.target;
                try {
                    ((LocationCache) liveBroadcastController.host).onLocation(blinkTask);
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                return;
        }
    }

    /**
     * Expects a Task that yields a String. Failed tasks and blank results are ignored, and a
     * usable value goes to ScrollPostRunnable.handleResult with false and the MainActivity in
     * target. Errors are logged.
     */
    @Override
    public void onComplete(Task task) {
        try {
            if (task.isSuccessful()) {
                String token = (String) task.getResult();
                if (!AppUtils.isBlank(token)) {
                    ScrollPostRunnable.INSTANCE.handleResult((MainActivity) this.target, token, false);
                }
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }
}
