package callbacks;

import app.lazy.Callback;

/**
 * Interface extends {@link Callback}
 */
public interface MarkerH extends Callback {
}
