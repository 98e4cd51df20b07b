package app.events;

import java.util.HashMap;

/**
 * A game session's listener: fillStats writes the session's full state into the map sent to a
 * joining viewer, and onSuccess receives the value a background task (a level or colour pick)
 * finished with.
 */
public interface EventListener {
    void fillStats(HashMap stats);

    void onSuccess(int value);
}
