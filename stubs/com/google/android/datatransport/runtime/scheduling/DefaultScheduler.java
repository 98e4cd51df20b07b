package com.google.android.datatransport.runtime.scheduling;

import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportContext;

/**
 * Stand-in for com.google.android.datatransport.runtime.scheduling.DefaultScheduler from Google's datatransport runtime (Firebase's event transport, not
 * served by Maven Central at the versions tried). a() stands for the library's own step, called from the app's merged code, that stores an event for upload; with no transport here there is nothing stored.
 */
public class DefaultScheduler {
    public static Object a(DefaultScheduler scheduler, TransportContext transportContext, EventInternal event) {
        return null;
    }
}
