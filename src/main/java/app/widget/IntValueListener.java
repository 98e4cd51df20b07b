package app.widget;

/**
 * Told of a whole-number value picked or reached in a widget; ResultCallback forwards it to its
 * LoadCallback.
 */
public interface IntValueListener {
    void onValue(int value);
}
