package com.google.android.datatransport.runtime.scheduling.jobscheduling;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for com.google.android.datatransport.runtime.scheduling.jobscheduling.AlarmManagerSchedulerBroadcastReceiver from Google's datatransport runtime (Firebase's event transport, not
 * served by Maven Central at the versions tried). a() stands for the library's own empty completion callback.
 */
public class AlarmManagerSchedulerBroadcastReceiver extends BroadcastReceiver {
    public static void a() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
