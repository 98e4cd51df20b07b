/*
 * Receives values that InputWatcher mode 0 has already checked against its inclusive bounds.
 */
package app.broadcast.ui;

public interface RangeCallback {
    void onValueSet(int value);
}
