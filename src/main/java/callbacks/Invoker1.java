package callbacks;

import app.lazy.Callback;

/**
 * Interface extends {@link Callback}
 */
public interface Invoker1 extends Callback {
    /**
     * Invokable method.
     */
    Object invoke(Object obj);
}
