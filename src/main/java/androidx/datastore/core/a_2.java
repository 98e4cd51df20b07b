/*
 * Implements DisposableHandle with two release actions in one class: on dispose, kind 0 hands the
 * String and Invoker1 to MulticastFileObserver.Companion.a, and any other kind hands the
 * HandlerContext and Runnable to HandlerContext.a.
 */
package androidx.datastore.core;

import kotlinx.coroutines.DisposableHandle;
import kotlinx.coroutines.android.HandlerContext;

import callbacks.Invoker1;

public final class a_2 implements DisposableHandle {
    public final int a;
    public final Object b;
    public final Object c;

    /**
     * The arguments are stored out of order: kind goes to a, target to b and argument to c.
     */
    public a_2(Object target, Object argument, int kind) {
        a = kind;
        b = target;
        c = argument;
    }

    @Override
    public final void dispose() {
        // a selects which of the two handles this instance stands for
        switch (a) {
            case 0:
                MulticastFileObserver.Companion.a((String) b, (Invoker1) c);
                return;
            default:
                HandlerContext.a((HandlerContext) b, (Runnable) c);
                return;
        }
    }
}
