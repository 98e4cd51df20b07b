/*
 * Opens a confirmation dialog for the CountryFilter's activity when clicked; the positive button
 * goes to DialogActionListener code 8 with this listener and the negative to DialogDismissListener
 * code 18. Failures while building or showing it are logged.
 */
package R;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.dialog.DialogActionListener;
import app.dialog.DialogDismissListener;

public final class ConfirmDialogClickListener implements View.OnClickListener {

    public final CountryFilter owner;
    public final View view;

    public ConfirmDialogClickListener(CountryFilter countryFilter, View view) {
        this.owner = countryFilter;
        this.view = view;
    }

    @Override
    public final void onClick(View clickedView) {
        CountryFilter countryFilter = this.owner;
        try {
            AlertDialog.Builder builder = (new AlertDialog.Builder(countryFilter.activity, 2132017570)).setPositiveButton(AppUtils.getString(2131952469), new DialogActionListener(this, 8)).setNegativeButton(AppUtils.getString(2131952460), new DialogDismissListener(18));
            String message = AppUtils.getString(2131951882);
            builder.setMessage(message);
            // The dialog is built first but shown only when the activity is not finishing, so no
            // window is opened for an activity that is going away.
            if (!countryFilter.activity.isFinishing()) {
                AlertDialog dialog = builder.create();
                dialog.show();
            }

        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }
}
