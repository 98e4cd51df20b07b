package callbacks;

import app.lazy.Callback;

/**
 * Interface extends {@link Callback}
 */
public interface MarkerB extends Callback {
}
