/*
 * Click listener that opens the owning CountryFilter's country dialog for the stored view, passing
 * true in mode 0 and false in any other mode. ShareOptionsDialogClickListener wires mode 0 to one
 * option view and mode 1 to the other, and failures are logged.
 */
package R;

import android.view.View;

import app.deviceinfo.CrashReporter;

public final class OptionClickListener implements View.OnClickListener {

    public final int mode;
    public final ShareOptionsDialogClickListener dialog;
    public final View view;

    public OptionClickListener(ShareOptionsDialogClickListener dialog, View view, int mode) {
        this.mode = mode;
        this.dialog = dialog;
        this.view = view;
    }

    @Override
    public final void onClick(View clickedView) {
        try {
            if (this.mode != 0) {
                CountryFilter.showCountryDialog(this.dialog.owner, this.view, false);
            } else {
                CountryFilter.showCountryDialog(this.dialog.owner, this.view, true);
            }

        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }
}
