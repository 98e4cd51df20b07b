/*
 * Callback contract with one hook for showing and one for hiding.
 */
package app.overlay;

public interface OverlayListener {

    void onShow();
    void onHide();
}
