/*
 * Copies numbers typed into one or two EditTexts onto their SeekBars after each edit. A value
 * moves its bar only when it is non-empty, numeric and within minValue..maxValue inclusive. With
 * min 0 and max 100, "42" sets progress 42, while "150" or "abc" leave the bar where it was. When
 * singleBar is true the second EditText and SeekBar are never read.
 */
package com.mobile.eris.custom;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.SeekBar;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;

public final class EditTextToSeekBarWatcher implements TextWatcher {
    public final EditText firstEditText;
    public final SeekBar firstSeekBar;
    public final int maxValue;
    public final int minValue;
    public final EditText secondEditText;
    public final SeekBar secondSeekBar;
    public final boolean singleBar;

    public EditTextToSeekBarWatcher(EditText firstEditText, int minValue, int maxValue, SeekBar firstSeekBar, boolean singleBar, EditText secondEditText, SeekBar secondSeekBar) {
        this.firstEditText = firstEditText;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.firstSeekBar = firstSeekBar;
        this.singleBar = singleBar;
        this.secondEditText = secondEditText;
        this.secondSeekBar = secondSeekBar;
    }

    public final void afterTextChanged(Editable editable) {
        try {
            // If parsing throws, the catch logs it and the second bar is also left unchanged for
            // this edit, because both checks share one try block.
            if (!AppUtils.isEmpty(this.firstEditText.getText().toString()) && AppUtils.isNumeric(this.firstEditText.getText().toString()) && Integer.parseInt(this.firstEditText.getText().toString()) >= this.minValue && Integer.parseInt(this.firstEditText.getText().toString()) <= this.maxValue) {
                this.firstSeekBar.setProgress(Integer.parseInt(this.firstEditText.getText().toString()));
            }
            // Short-circuiting on singleBar means the second fields may be null in single-bar use.
            // Unlike the first text, the second text is null-checked before toString.
            if (!this.singleBar && this.secondEditText.getText() != null && !AppUtils.isEmpty(this.secondEditText.getText().toString()) && AppUtils.isNumeric(this.secondEditText.getText().toString()) && Integer.parseInt(this.secondEditText.getText().toString()) >= this.minValue && Integer.parseInt(this.secondEditText.getText().toString()) <= this.maxValue) {
                this.secondSeekBar.setProgress(Integer.parseInt(this.secondEditText.getText().toString()));
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }
}
