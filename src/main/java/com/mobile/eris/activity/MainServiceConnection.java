/*
 * Connects a bound service to MainActivity. On connect it takes the WebSocket from the binder and
 * hands it to the activity. On disconnect or binding death it clears the activity's bound flag.
 */
package com.mobile.eris.activity;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import app.deviceinfo.CrashReporter;
import app.chat.socket.LocalBinder;
import com.mobile.eris.socket.WebSocket;

public final class MainServiceConnection implements ServiceConnection {

    public final MainActivity activity;

    public MainServiceConnection(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onNullBinding(ComponentName name) {
    }

    @Override
    public final void onBindingDied(ComponentName name) {
        activity.bound = false;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        try {
            // The binder must be a LocalBinder; any other type throws ClassCastException, which is
            // logged, and the activity gets no socket.
            LocalBinder localBinder = (LocalBinder) service;

            WebSocket socket = localBinder.socket;

            activity.setWebSocket(socket);
        } catch (Exception ex) {
            CrashReporter.instance.logError(ex, true);
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        MainActivity main = activity;
        // A non-null socket is disconnected and nulled before the flag is cleared; a null socket
        // is skipped.
        WebSocket socket = main.socket;
        if (socket != null) {
            socket.disconnect();
            main.socket = null;
        }
        main.bound = false;
    }
}
