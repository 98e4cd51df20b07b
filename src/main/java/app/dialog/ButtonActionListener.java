package app.dialog;

import android.content.DialogInterface;

import app.deviceinfo.CrashReporter;

/**
 * A dialog button that only closes its dialog (an error's OK, a confirmation's cancel). code tells
 * which dialog the button belongs to.
 */
public final class ButtonActionListener implements DialogInterface.OnClickListener {
    public final int code;

    public ButtonActionListener(int code) {
        this.code = code;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        try {
            dialog.dismiss();
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }
}
