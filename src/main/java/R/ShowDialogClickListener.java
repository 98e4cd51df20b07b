/*
 * Opens a confirm dialog on the broadcast screen's activity when clicked. The positive button goes
 * to DialogActionListener with mode 11, and the negative button goes to a dismiss listener. A
 * DismissListener2 with mode 6 runs whenever the dialog closes, whatever closed it.
 */
package R;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.dialog.DialogActionListener;
import app.ui.DismissListener2;

public final class ShowDialogClickListener implements View.OnClickListener {
    public final LiveBroadcastScreen presenter;
    public final View view;

    public ShowDialogClickListener(LiveBroadcastScreen presenter, View view) {
        this.presenter = presenter;
        this.view = view;
    }

    @Override
    public final void onClick(View v) {
        LiveBroadcastScreen presenter=this.presenter;
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(presenter.activity, 2132017570);
            builder.setPositiveButton(AppUtils.getString(2131952484), new DialogActionListener(this, 11))
                    .setNegativeButton(AppUtils.getString(2131952468), new DialogDismissListener(5));
            // If the activity is finishing, the prepared builder is discarded and nothing is
            // shown.
            if(presenter.activity.isFinishing()){
                return;
            }
            AlertDialog dialog = builder.setTitle(AppUtils.getString(2131952283)).setMessage(AppUtils.getString(2131952282))
                    .create();

            dialog.setOnDismissListener(new DismissListener2(this, 6));

            dialog.show();
        } catch (Exception ex) {
            CrashReporter.instance.logError(ex, true);
        }
    }
}
