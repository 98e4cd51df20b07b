package callbacks;

import app.lazy.Callback;

/**
 * Interface extends {@link Callback}
 */
public interface MarkerN extends Callback {
}
