/*
 * Checks an InputDialog field against a regex as the user types. A mismatch colours the text with
 * one resource colour and tags it "false". A match uses another colour, tags the field "true" and,
 * if the dialog has a textValidator, schedules a DispatchTimerTask 600 ms later on the dialog's
 * timer. Each keystroke cancels any pending timer first, so the task fires only after a 600 ms
 * pause following matching text.
 */
package com.mobile.eris.custom;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.ui2.DispatchTimerTask;

import java.util.Timer;
import java.util.regex.Pattern;

public final class PatternValidationWatcher implements TextWatcher {
    public final InputDialog dialog;
    public final EditText editText;
    public final Pattern pattern;

    public PatternValidationWatcher(InputDialog dialog, EditText editText, Pattern pattern) {
        this.dialog = dialog;
        this.editText = editText;
        this.pattern = pattern;
    }

    public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        try {
            if (this.dialog.timer != null) {
                this.dialog.timer.cancel();
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, false);
        }
    }

    public final void afterTextChanged(Editable editable) {
        EditText editText = this.editText;
        String valueOf = String.valueOf(editText.getText());
        // Empty text leaves the previous colour and tag unchanged.
        if (!AppUtils.isEmpty(valueOf)) {
            if (!this.pattern.matcher(valueOf).matches()) {
                editText.setTextColor(this.dialog.getContext().getResources().getColor(2131099720));
                editText.setTag("false");
                return;
            }
            editText.setTextColor(this.dialog.getContext().getResources().getColor(2131099783));
            editText.setTag("true");
            if (this.dialog.textValidator != null) {
                if (this.dialog.timer != null) {
                    this.dialog.timer.cancel();
                }
                // A cancelled java.util.Timer cannot schedule again, so a new one is created each
                // time.
                this.dialog.timer = new Timer();
                this.dialog.timer.schedule(new DispatchTimerTask(this, 11), 600);
            }
        }
    }
}
