/*
 * Keeps one or two SeekBars, their EditTexts and the InputDialog's progress and max values in
 * step. User drags write the bar value into the matching EditText. Other progress changes copy the
 * EditTexts' in-range numbers into dialog.progress (first) and dialog.max (second). On release,
 * the bar value is clamped to minValue..maxValue and stored in both the dialog and the text.
 */
package com.mobile.eris.custom;

import android.widget.EditText;
import android.widget.SeekBar;

import app.deviceinfo.AppUtils;

public final class SeekBarSyncListener implements SeekBar.OnSeekBarChangeListener {
    public final InputDialog dialog;
    public final int firstBarId;
    public final EditText firstEditText;
    public final int maxValue;
    public final int minValue;
    public final int secondBarId;
    public final EditText secondEditText;
    public final boolean singleBar;

    public SeekBarSyncListener(InputDialog inputDialog, int firstBarId, EditText firstEditText, int secondBarId, EditText secondEditText, int minValue, int maxValue, boolean singleBar) {
        this.dialog = inputDialog;
        this.firstBarId = firstBarId;
        this.firstEditText = firstEditText;
        this.secondBarId = secondBarId;
        this.secondEditText = secondEditText;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.singleBar = singleBar;
    }

    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Bars are told apart by view id, and a bar matching neither id is ignored.
        if (fromUser) {
            if (seekBar.getId() == this.firstBarId) {
                this.firstEditText.setText(String.valueOf(progress));
            } else if (seekBar.getId() == this.secondBarId) {
                this.secondEditText.setText(String.valueOf(progress));
            }
        } else {
            // Non-user changes ignore the progress argument and re-read both texts. Non-numeric or
            // out-of-range text leaves the dialog values as they were.
            if (AppUtils.isNumeric(String.valueOf(this.firstEditText.getText())) && Integer.parseInt(this.firstEditText.getText().toString()) >= this.minValue && Integer.parseInt(this.firstEditText.getText().toString()) <= this.maxValue) {
                this.dialog.progress = Integer.parseInt(this.firstEditText.getText().toString());
            }
            if (!this.singleBar && AppUtils.isNumeric(String.valueOf(this.secondEditText.getText())) && Integer.parseInt(this.secondEditText.getText().toString()) >= this.minValue && Integer.parseInt(this.secondEditText.getText().toString()) <= this.maxValue) {
                this.dialog.max = Integer.parseInt(this.secondEditText.getText().toString());
            }
        }
    }

    public final void onStopTrackingTouch(SeekBar seekBar) {
        int progress = seekBar.getProgress();
        int i = this.minValue;
        // Clamps the value into range. With min 18 and max 99, 10 becomes 18 and 120 becomes 99.
        if (progress < i) {
            progress = i;
        }
        i = this.maxValue;
        if (progress > i) {
            progress = i;
        }
        if (seekBar.getId() == this.firstBarId) {
            this.dialog.progress = progress;
            this.firstEditText.setText(String.valueOf(progress));
        } else if (!this.singleBar) {
            this.dialog.max = progress;
            this.secondEditText.setText(String.valueOf(progress));
        }
    }
}
