/*
 * Bound service that keeps a live broadcast in the foreground and hands clients a
 * BroadcasterBinder. onCreate and onStartCommand both call startForegroundNotification. It checks
 * the started flag under lock, so the placeholder notification is posted at most once per service
 * instance.
 */
package com.mobile.eris.broadcast;

import app.deviceinfo.PlatformCompat;
import app.deviceinfo.CrashReporter;

import app.dialogs.NotificationReceiver;

import R.BroadcasterBinder;
import R.BroadcastController;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

public class BroadcasterService extends Service {

    public final BroadcasterBinder binder = new BroadcasterBinder(this);
    public final Object lock = new Object();
    public boolean started;

    public BroadcastController serviceHelper;
    // The viewer filter the broadcast runs with (set from the room's filter dialog).
    public final R.BroadcastFilter filter = new R.BroadcastFilter();

    /**
     * started is set in finally, so a failed attempt is logged and never retried. From Q upward
     * the service goes through PlatformCompat; older levels use notification id 101.
     */
    public final synchronized void startForegroundNotification() {
        synchronized (lock) {
            if (!started) {
                try {
                    Notification notification = new NotificationReceiver().buildPlaceholderNotification(this.getApplicationContext());

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        PlatformCompat.startBroadcasterForeground(this, notification);
                    } else {
                        startForeground(101, notification);
                    }
                } catch (Exception ex) {
                    CrashReporter.instance.logError(ex, true);
                } finally {
                    started = true;
                }
            }
        }
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        // The flag is reset before the first call, so a newly created instance always attempts to
        // go foreground.
        started = false;
        startForegroundNotification();
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        startForegroundNotification();
        // After the first call, further start commands change nothing, and START_STICKY asks the
        // system to recreate the service if it is killed.
        return START_STICKY;
    }
}
