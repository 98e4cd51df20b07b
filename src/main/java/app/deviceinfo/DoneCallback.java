/*
 * Signals, without arguments, that an asynchronous step has finished or was skipped.
 */
package app.deviceinfo;

public interface DoneCallback {

    void onDone();
}
