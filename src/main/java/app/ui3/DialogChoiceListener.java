/*
 * Click handler for a choice button in a dialog. It first dismisses the AlertDialog stored as the
 * layout's tag, then asks the session controller to open the mode dialog for a two-letter code
 * chosen by mode. Modes 0 to 4 each map to one code, and any other value maps to "BS". If the tag
 * is not an AlertDialog, the cast fails and the exception is logged, so no mode dialog opens.
 */
package app.ui3;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.deviceinfo.CrashReporter;

public final class DialogChoiceListener implements View.OnClickListener {
    public final View layout;
    public final int mode;
    public final SessionController owner;

    public DialogChoiceListener(SessionController owner, View layout, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.layout = layout;
    }

    @Override  // android.view.View$OnClickListener
    public final void onClick(View view) {
        try {
            ((AlertDialog)this.layout.getTag()).dismiss();
            switch(this.mode) {
                case 0: {
                    this.owner.showModeDialog("WG");
                    return;
                }
                case 1: {
                    this.owner.showModeDialog("PZ");
                    return;
                }
                case 2: {
                    this.owner.showModeDialog("BB");
                    return;
                }
                case 3: {
                    this.owner.showModeDialog("CC");
                    return;
                }
                case 4: {
                    this.owner.showModeDialog("SV");
                    return;
                }
                default: {
                    this.owner.showModeDialog("BS");
                }
            }
        }
        catch(Exception exception) {
            CrashReporter.instance.logError(exception, true);
        }
    }
}
