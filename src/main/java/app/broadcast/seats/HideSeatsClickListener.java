/*
 * Handles the seat dialog's hide choice: a click clears all seat-count options, dismisses the
 * AlertDialog kept as the dialog view's tag, and then asks the manager to hide the seats.
 */
package app.broadcast.seats;

import android.view.View;
import android.widget.RadioButton;

import androidx.appcompat.app.AlertDialog;

import app.deviceinfo.CrashReporter;

/**
 * The seat dialog's "hide" row: no seat count stays checked, the dialog (the content view's tag)
 * closes and the seats are hidden.
 */
public final class HideSeatsClickListener implements View.OnClickListener {
    public final BroadcastSeatManager manager;
    public final View dialogView;
    public final RadioButton[] seatOptions;

    public HideSeatsClickListener(BroadcastSeatManager manager, View dialogView, RadioButton twoSeats, RadioButton threeSeats,
                                  RadioButton fourSeats, RadioButton sixSeats, RadioButton nineSeats) {
        this.manager = manager;
        this.dialogView = dialogView;
        // The five options go into one array so that a click can uncheck them all in a single
        // loop.
        this.seatOptions = new RadioButton[]{twoSeats, threeSeats, fourSeats, sixSeats, nineSeats};
    }

    @Override
    public final void onClick(View view) {
        // If the tag is not an AlertDialog, the cast throws before hideSeats runs, so the error is
        // logged and the seats are not hidden.
        try {
            for (RadioButton option : seatOptions) {
                option.setChecked(false);
            }
            ((AlertDialog) dialogView.getTag()).dismiss();
            manager.hideSeats(false);
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }
}
