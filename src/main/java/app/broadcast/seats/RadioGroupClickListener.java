package app.broadcast.seats;

import app.deviceinfo.CrashReporter;

import android.view.View;
import android.widget.RadioButton;

import androidx.appcompat.app.AlertDialog;

public final class RadioGroupClickListener implements View.OnClickListener {
    public final BroadcastSeatManager controller;
    public final RadioButton optionOne;
    public final RadioButton optionTwo;
    public final RadioButton optionThree;
    public final RadioButton optionFour;
    public final RadioButton optionFive;
    public final View optionOneRow;
    public final View optionTwoRow;
    public final View optionThreeRow;
    public final View optionFourRow;
    public final View optionFiveRow;
    /**
     * When false, a click only changes which option is checked; nothing is dismissed or applied.
     */
    public final boolean dismissOnSelect;
    public final View dialogView;

    public RadioGroupClickListener(BroadcastSeatManager controller, RadioButton optionOne, RadioButton optionTwo, RadioButton optionThree, RadioButton optionFour, RadioButton optionFive, View optionOneRow, View optionTwoRow, View optionThreeRow, View optionFourRow, View optionFiveRow, boolean dismissOnSelect, View dialogView) {
        this.controller = controller;
        this.optionOne = optionOne;
        this.optionTwo = optionTwo;
        this.optionThree = optionThree;
        this.optionFour = optionFour;
        this.optionFive = optionFive;
        this.optionOneRow = optionOneRow;
        this.optionTwoRow = optionTwoRow;
        this.optionThreeRow = optionThreeRow;
        this.optionFourRow = optionFourRow;
        this.optionFiveRow = optionFiveRow;
        this.dismissOnSelect = dismissOnSelect;
        this.dialogView = dialogView;
    }

    @Override
    public final void onClick(View view) {
        try {
            // Clearing every option first means at most one is checked when this method ends.
            this.optionOne.setChecked(false);
            this.optionTwo.setChecked(false);
            this.optionThree.setChecked(false);
            this.optionFour.setChecked(false);
            this.optionFour.setChecked(false);
            this.optionFive.setChecked(false);
            // Matching runs from option one to five and stops at the first hit. A view that
            // matches none leaves all five unchecked, and with dismissOnSelect that empty state is
            // still applied.
            if (!view.equals(this.optionOneRow) && !view.equals(this.optionOne)) {
                if (!view.equals(this.optionTwoRow) && !view.equals(this.optionTwo)) {
                    if (!view.equals(this.optionThreeRow) && !view.equals(this.optionThree)) {
                        if (!view.equals(this.optionFourRow) && !view.equals(this.optionFour)) {
                            if (view.equals(this.optionFiveRow) || view.equals(this.optionFive)) {
                                this.optionFive.setChecked(true);
                            }
                        } else {
                            this.optionFour.setChecked(true);
                        }
                    } else {
                        this.optionThree.setChecked(true);
                    }
                } else {
                    this.optionTwo.setChecked(true);
                }
            } else {
                this.optionOne.setChecked(true);
            }
            if (this.dismissOnSelect) {
                ((AlertDialog) this.dialogView.getTag()).dismiss();
                BroadcastSeatManager.applySelectedSeats(this.controller, this.optionOne, this.optionTwo, this.optionThree, this.optionFour, this.optionFive);
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }
}
