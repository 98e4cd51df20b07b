/*
 * Click handler that formats its stored number into a string resource and shows it through
 * AppDialogs.showError.
 */
package app.capture;

import android.view.View;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.dialogs.AppDialogs;

public final class ShowNumberClick implements View.OnClickListener {
    public final int mode;
    public final int value;

    public ShowNumberClick(
            int value,
            int mode
    ) {
        this.mode = mode;
        this.value = value;
    }

    @Override
    public void onClick(View view) {
        switch (mode) {
            // Every mode value takes this branch.
            default:
            case 0: {
                try {
                    AppDialogs.showError(AppUtils.getString(2131952202, String.valueOf(value)));
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }

                break;
            }
        }
    }
}
