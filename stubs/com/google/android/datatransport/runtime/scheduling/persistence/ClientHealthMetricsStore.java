package com.google.android.datatransport.runtime.scheduling.persistence;

/**
 * Stand-in for com.google.android.datatransport.runtime.scheduling.persistence.ClientHealthMetricsStore from Google's datatransport runtime (Firebase's event transport, not
 * served by Maven Central at the versions tried). The store of the transport's own health counters.
 */
public interface ClientHealthMetricsStore {
    Object loadClientMetrics();
}
