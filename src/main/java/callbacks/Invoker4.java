package callbacks;

import app.lazy.Callback;

/**
 * Interface extends {@link Callback}
 */
public interface Invoker4 extends Callback {
    /**
     * Invokable method.
     */
    Object invoke(Object obj, Object obj2, Object obj3, Object obj4);
}
