package com.google.android.datatransport.runtime.synchronization;

/**
 * Stand-in for com.google.android.datatransport.runtime.synchronization.SynchronizationGuard from Google's datatransport runtime (Firebase's event transport, not
 * served by Maven Central at the versions tried). Its critical section runs with the event store locked.
 */
public interface SynchronizationGuard {
    interface CriticalSection<T> {
        T execute();
    }

    <T> T runCriticalSection(CriticalSection<T> criticalSection);
}
