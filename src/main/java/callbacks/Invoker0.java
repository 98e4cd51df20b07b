package callbacks;

import app.lazy.Callback;

/**
 * Interface extends {@link Callback}
 */
public interface Invoker0 extends Callback {
    /**
     * Invokable method.
     */
    Object invoke();
}
