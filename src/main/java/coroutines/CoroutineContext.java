/*
 * Keyed collection of elements: look up by key, fold over elements, remove a key, or combine
 * contexts.
 */
package coroutines;

import callbacks.Invoker2;

public interface CoroutineContext {
    CoroutineElement get(ContextKey key);

    Object fold(Object initial, Invoker2 operation);

    CoroutineContext minusKey(ContextKey key);

    CoroutineContext plus(CoroutineContext context);
}
