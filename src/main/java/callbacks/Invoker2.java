package callbacks;

import app.lazy.Callback;

/**
 * Interface extends {@link Callback}
 */
public interface Invoker2 extends Callback {
    /**
     * Invokable method.
     */
    Object invoke(Object obj, Object obj2);
}
