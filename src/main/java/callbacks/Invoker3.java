package callbacks;

import app.lazy.Callback;

/**
 * Interface extends {@link Callback}
 */
public interface Invoker3 extends Callback {
    /**
     * Invokable method.
     */
    Object invoke(Object obj, Object obj2, Object obj3);
}
