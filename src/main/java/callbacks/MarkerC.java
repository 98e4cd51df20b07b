package callbacks;

import app.lazy.Callback;

/**
 * Interface extends {@link Callback}
 */
public interface MarkerC extends Callback {
}
