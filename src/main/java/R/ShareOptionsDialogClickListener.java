/*
 * Shows a share-options dialog for the owning CountryFilter's activity, built from an inflated
 * layout whose two option views get OptionClickListener modes 0 and 1.
 * CountryFilter.refreshFilterViews fills the layout before it is set, both buttons use
 * DialogDismissListener (codes 20 and 19), and closing the dialog runs DismissListener2 code 3.
 * The dialog is shown only while the activity is not finishing, and failures are logged.
 */
package R;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.dialog.DialogDismissListener;
import app.ui.DismissListener2;

public final class ShareOptionsDialogClickListener implements View.OnClickListener {

    public final CountryFilter owner;

    public ShareOptionsDialogClickListener(CountryFilter owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View clickedView) {
        CountryFilter countryFilter = this.owner;
        try {
            AlertDialog.Builder builder = (new AlertDialog.Builder(countryFilter.activity, 2132017570)).setPositiveButton(AppUtils.getString(2131952469), new DialogDismissListener(20)).setNegativeButton(AppUtils.getString(2131952460), new DialogDismissListener(19));
            View dialogView = countryFilter.activity.getLayoutInflater().inflate(2131558519, null);
            dialogView.findViewById(2131362309).setOnClickListener(new OptionClickListener(this, dialogView, 0));
            dialogView.findViewById(2131362311).setOnClickListener(new OptionClickListener(this, dialogView, 1));
            CountryFilter.refreshFilterViews(countryFilter, dialogView);
            builder.setView(dialogView);
            // The dismiss listener runs however the dialog closes, whichever button was pressed.
            builder.setOnDismissListener(new DismissListener2(this, 3));
            if (!countryFilter.activity.isFinishing()) {
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }

    }
}
