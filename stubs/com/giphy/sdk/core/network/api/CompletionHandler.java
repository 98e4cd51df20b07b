package com.giphy.sdk.core.network.api;

/**
 * Stand-in for com.giphy.sdk.core.network.api.CompletionHandler from the Giphy SDK (not served by
 * Maven Central): called on the main thread with the result, or with the error that stopped it.
 */
public interface CompletionHandler<T> {
    void onComplete(T result, Throwable e);
}
