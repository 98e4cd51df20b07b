package com.google.android.datatransport.runtime.scheduling.jobscheduling;

/**
 * Stand-in for com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkInitializer from Google's datatransport runtime (Firebase's event transport, not
 * served by Maven Central at the versions tried). a() stands for the library's own step that reschedules pending uploads; with no transport there are none.
 */
public class WorkInitializer {
    public static Object a(WorkInitializer initializer) {
        return null;
    }
}
