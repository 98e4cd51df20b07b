/*
 * Service connection for the live video broadcast screen. When BroadcasterService binds, it stores
 * the service on the activity unless one is already stored, then builds a BroadcastPauseHandler
 * linking service, activity, a new Handler and a UiTask. When the activity is in broadcast type 1,
 * it also gives the service the activity's controller.
 */
package com.mobile.eris.activity;

import R.BroadcastPauseHandler;
import R.BroadcasterBinder;
import R.UiTask;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;

import com.mobile.eris.broadcast.BroadcasterService;

public final class BroadcastServiceConnection implements ServiceConnection {
    public final LiveVideoBroadcastActivity activity;

    public BroadcastServiceConnection(LiveVideoBroadcastActivity liveVideoBroadcastActivity) {
        this.activity = liveVideoBroadcastActivity;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        BroadcasterBinder broadcasterBinder = (BroadcasterBinder) iBinder;
        LiveVideoBroadcastActivity liveVideoBroadcastActivity = this.activity;
        // An existing service reference is kept, so a second connection does not replace it.
        if (liveVideoBroadcastActivity.boundService == null) {
            liveVideoBroadcastActivity.boundService = broadcasterBinder.service;
        }
        BroadcasterService broadcasterService = liveVideoBroadcastActivity.boundService;
        if (broadcasterService != null) {
            BroadcastPauseHandler pauseHandler = new BroadcastPauseHandler();
            // The Handler is created on the thread that delivers the connection callback.
            Handler handler = new Handler();
            pauseHandler.handler = handler;
            pauseHandler.resumeTask = new UiTask(pauseHandler, 11);
            pauseHandler.service = broadcasterService;
            pauseHandler.activity = liveVideoBroadcastActivity;
            liveVideoBroadcastActivity.pauseHandler = pauseHandler;
            // The service helper is attached only on the hosting side (broadcast type 1).
            if (liveVideoBroadcastActivity.broadcastType == 1) {
                liveVideoBroadcastActivity.boundService.serviceHelper = liveVideoBroadcastActivity.getController();
            }
        }
    }

    /**
     * Disconnection leaves boundService and pauseHandler as they were.
     */
    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
    }
}
