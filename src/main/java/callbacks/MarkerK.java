package callbacks;

import app.lazy.Callback;

/**
 * Interface extends {@link Callback}
 */
public interface MarkerK extends Callback {
}
