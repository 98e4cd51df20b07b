package com.google.android.datatransport.runtime.scheduling.jobscheduling;

import com.google.android.datatransport.runtime.TransportContext;

/**
 * Stand-in for com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader from Google's datatransport runtime (Firebase's event transport, not
 * served by Maven Central at the versions tried). c(), e(), f() and h() stand for the library's own upload steps, called from the app's merged code; with no transport here there is nothing to upload.
 */
public class Uploader {
    public static Object c(Uploader uploader) {
        return null;
    }

    public static Object e(Uploader uploader, Iterable<?> events) {
        return null;
    }

    public static Object h(Uploader uploader, java.util.Map<?, ?> counts) {
        return null;
    }

    public static Object f(Uploader uploader, TransportContext transportContext, int attemptNumber) {
        return null;
    }
}
