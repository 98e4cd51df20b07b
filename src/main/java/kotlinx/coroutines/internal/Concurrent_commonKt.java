/*
 * Helpers over AtomicReference: getValue and setValue read and write it, and loop passes the
 * current value to a callback again and again.
 */
package kotlinx.coroutines.internal;

import java.util.concurrent.atomic.AtomicReference;

import callbacks.Invoker2;

public final class Concurrent_commonKt {
    public static final <T> void loop(AtomicReference<T> atomicReference, Invoker2 function) {
        // The loop has no exit of its own and ends only when the callback throws; each pass
        // rereads the reference, so the callback gets the latest value.
        while (true) {
            function.invoke(atomicReference, getValue(atomicReference));
        }
    }

    public static void getValue$annotations(AtomicReference atomicReference) {
    }

    public static final <T> T getValue(AtomicReference<T> atomicReference) {
        return atomicReference.get();
    }

    public static final <T> void setValue(AtomicReference<T> atomicReference, T t) {
        atomicReference.set(t);
    }
}
