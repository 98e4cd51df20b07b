/*
 * Single-method callback interface whose implementers supply the no-argument onComplete hook.
 */
package R;

public interface Refreshable {
    void onComplete();
}
