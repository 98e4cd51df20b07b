/*
 * Callback that receives a single int value; DialogCallbacks stores it as the dialog's amount.
 */
package app.live.ui;

public interface ValueChangeListener {
    void onValueSet(int i);
}
