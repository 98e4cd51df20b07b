/*
 * Closes a ViewDialog when a button is clicked: kinds 0 and 1 call dismiss, and every other kind
 * calls cancel. Each branch logs its own failure, so a click never throws out of onClick.
 */
package app.bubble;

import android.view.View;

import com.mobile.eris.custom.ViewDialog;

import app.deviceinfo.CrashReporter;

public final class DialogButtonListener implements View.OnClickListener {

    public final int kind;
    public final ViewDialog dialog;

    public DialogButtonListener(ViewDialog host,  int k) {
        this.kind = k;
        this.dialog = host;
    }

    @Override
    public final void onClick(View v) {
        switch(this.kind) {
            case 0:
                try {
                    dialog.dismiss();
                } catch (Exception ex) {
                    CrashReporter.instance.logError(ex, true);
                }
                break;
            case 1:
                try {
                    dialog.dismiss();
                } catch (Exception ex) {
                    CrashReporter.instance.logError(ex, true);
                }
                break;
            default:
                try {
                    // Only this branch uses cancel rather than dismiss, so any cancel-specific
                    // handling on the dialog runs only for kinds other than 0 and 1.
                    dialog.cancel();
                } catch (Exception ex) {
                    CrashReporter.instance.logError(ex, true);
                }
        }
    }
}
