/*
 * Handles the two buttons of the date dialog built by DatePickerFragment, reading and writing that
 * fragment's public fields directly. The mode given at construction picks the behaviour: 0 only
 * closes the dialog, and any other value reports the chosen date through the fragment's reflective
 * callback, stores it as selectedDate and then closes the dialog.
 */
package app.ui4;

import android.app.Dialog;
import android.content.DialogInterface;

import app.deviceinfo.CrashReporter;
import app.deviceinfo.DateUtils;

import java.sql.Timestamp;

public final class DatePickerClickListener implements DialogInterface.OnClickListener {
    // 0: cancel button, otherwise: confirm button
    public final int mode;

    public final DatePickerFragment fragment;

    public DatePickerClickListener(DatePickerFragment datePickerFragment, int i) {
        this.mode = i;
        this.fragment = datePickerFragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.mode) {
            case 0:
                DatePickerFragment datePickerFragment = this.fragment;
                Dialog cancelDialog = datePickerFragment.dialog;
                if (cancelDialog != null && cancelDialog.isShowing()) {
                    datePickerFragment.dialog.dismiss();
                    return;
                }
                return;
            default:
                DatePickerFragment owner = this.fragment;
                try {
                    if (owner.dateText == null) {
                        // Calendar months are zero-based, hence the +1: day 5, month 0, year 2000
                        // gives "5/1/2000". A dateText that is already set is kept as it is.
                        owner.dateText = owner.day + "/" + (owner.month + 1) + "/" + owner.year;
                    }
                    // The callback runs before parsing. If parsing throws, the callback has
                    // already fired, selectedDate stays unchanged and the dialog stays open, and
                    // the exception is only logged.
                    owner.callback.invoke(owner.target, owner.dateText);
                    long dateTime = DateUtils.parseDate(owner.dateText).getTime();
                    owner.selectedDate = new Timestamp(dateTime);
                    Dialog confirmDialog = owner.dialog;
                    if (confirmDialog != null && confirmDialog.isShowing()) {
                        owner.dialog.dismiss();
                        return;
                    }
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }
        }
    }
}
