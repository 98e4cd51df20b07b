/*
 * A dialog button handler that dismisses the dialog whichever button was pressed, and logs any
 * exception from dismiss to CrashReporter instead of rethrowing it.
 */
package app.ui2;

import android.content.DialogInterface;

import app.deviceinfo.CrashReporter;

public final class DismissClickListener implements DialogInterface.OnClickListener {
    public DismissClickListener() {
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        try {
            dialogInterface.dismiss();
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }
}
