package com.google.android.datatransport.runtime;

/**
 * Stand-in for com.google.android.datatransport.runtime.TransportContext from Google's datatransport runtime (Firebase's event transport, not
 * served by Maven Central at the versions tried). The app names it only as a type.
 */
public abstract class TransportContext {
}
