package R;

import android.view.View;

import app.deviceinfo.CrashReporter;

/**
 * Click listener that opens the sharing menu for its stored view, in one of two variants chosen by
 * mode.
 */
public final class FilterClickListener implements View.OnClickListener
{
    public final int mode;
    public final SharingController owner;
    public final View view;

    public FilterClickListener(final SharingController owner, final View view, final int mode) {
        this.mode = mode;
        this.owner = owner;
        this.view = view;
    }

    @Override
    public void onClick(final View view) {
        final SharingController owner = this.owner;
        switch (this.mode) {
            // Mode 0 passes true and has no catch here, so its exceptions reach the caller. Every
            // other mode passes false and logs its failures.
            case 0: {
                SharingController.showSharingMenu(owner, true, this.view);
                return;
            }
            default: {
                try {
                    SharingController.showSharingMenu(owner, false, this.view);
                }
                catch (Exception ex) {
                    CrashReporter.instance.logError(ex, true);
                }
                return;
            }
        }
    }
}
