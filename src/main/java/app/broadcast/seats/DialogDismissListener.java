package app.broadcast.seats;

import app.deviceinfo.CrashReporter;

import android.view.View;
import android.widget.RadioButton;

import androidx.appcompat.app.AlertDialog;

public final class DialogDismissListener implements View.OnClickListener {
    public final BroadcastSeatManager controller;
    public final View dialogView;
    public final RadioButton optionOne;
    public final RadioButton optionTwo;
    public final RadioButton optionThree;
    public final RadioButton optionFour;
    public final RadioButton optionFive;

    public DialogDismissListener(BroadcastSeatManager controller, View dialogView, RadioButton optionOne, RadioButton optionTwo, RadioButton optionThree, RadioButton optionFour, RadioButton optionFive) {
        this.controller = controller;
        this.dialogView = dialogView;
        this.optionOne = optionOne;
        this.optionTwo = optionTwo;
        this.optionThree = optionThree;
        this.optionFour = optionFour;
        this.optionFive = optionFive;
    }

    @Override
    public final void onClick(View view) {
        try {
            ((AlertDialog) this.dialogView.getTag()).dismiss();
            // This runs only after the dismissal succeeds; if the tag is not an AlertDialog the
            // cast throws, the seats are not applied and the error is only logged.
            BroadcastSeatManager.applySelectedSeats(this.controller, this.optionOne, this.optionTwo, this.optionThree, this.optionFour, this.optionFive);
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }
}
