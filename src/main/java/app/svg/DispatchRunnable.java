/*
 * A Runnable whose run() makes one static call chosen by mode: 0 does nothing, 1 calls
 * AlarmManagerSchedulerBroadcastReceiver.a(), 2 calls EglBase10Impl.EglConnection.a(), and any
 * other value calls EglBase14Impl.EglConnection.b().
 */
package app.svg;

import app.media2.CallEngine;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.AlarmManagerSchedulerBroadcastReceiver;

import org.webrtc.EglBase10Impl;
import org.webrtc.EglBase14Impl;

public final class DispatchRunnable implements Runnable {
    public final int mode;

    public DispatchRunnable(int id) {
        this.mode = id;
    }

    /**
     * The owner is not stored and mode is always 0, so run() does nothing.
     */
    public DispatchRunnable(CallEngine owner) {
        int i = 0;
        this.mode = i;
    }

    private final void doNothing() {}

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                break;
            case 1:
                AlarmManagerSchedulerBroadcastReceiver.a();
                break;
            case 2:
                EglBase10Impl.EglConnection.a();
                break;
            default:
                EglBase14Impl.EglConnection.b();
                break;
        }
    }
}
