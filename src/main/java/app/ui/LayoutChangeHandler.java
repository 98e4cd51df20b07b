/*
 * Reacts to layout changes by mode: mode 0 plays the RevealPopup's opening reveal, and any other
 * mode asks a BroadcastSeatManager to reposition its pulsator.
 */
package app.ui;

import android.view.View;

import app.broadcast.seats.BroadcastSeatManager;
import app.deviceinfo.CrashReporter;

public final class LayoutChangeHandler implements View.OnLayoutChangeListener {
    public final Object target;
    public final int mode;

    public LayoutChangeHandler(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        switch (mode) {
            case 0: {
                try {
                    // RevealPopup.wrapContent installs this on its wrapper, so the reveal starts
                    // each time this callback fires for that wrapper.
                    RevealPopup popup = ((RevealPopup)target);
                    RevealPopup.animateReveal(popup);
                } catch (Exception Ex) {
                    CrashReporter.instance.logError(Ex, true);
                }
                break;
            }
            default:
                // No try block here, so failures reach the caller.
                BroadcastSeatManager player = ((BroadcastSeatManager) target);
                player.positionPulsator();
        }
    }
}
