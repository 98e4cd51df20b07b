package com.google.android.datatransport.runtime.scheduling.persistence;

/**
 * Stand-in for com.google.android.datatransport.runtime.scheduling.persistence.EventStore from Google's datatransport runtime (Firebase's event transport, not
 * served by Maven Central at the versions tried). The store of events waiting for upload.
 */
public interface EventStore {
    int cleanUp();
}
