/*
 * Single-method callback that hands a response id, as a Long, to its implementer.
 */
package app.callback;

public interface IdCallback {
    void onId(Long responseId);
}
