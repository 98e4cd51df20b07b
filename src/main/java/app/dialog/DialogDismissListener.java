/*
 * Handles negative buttons by action code. Most codes just dismiss the clicked dialog. Codes 0 and
 * 2 cancel it instead, which also fires any cancel listener. Codes 10, 11, 13, 14 and 15 ignore
 * the dialogInterface argument and close a dialog held in AppDialogs.INSTANCE. Codes 11 and 13
 * also save a setting with the value "No".
 */
package app.dialog;

import app.deviceinfo.CrashReporter;
import app.dialogs.AppDialogs;
import app.storage.ImageLoader;
import app.streaming.mux.TaskHandler;

import android.content.DialogInterface;

import com.mobile.eris.activity.MainActivity;

public final class DialogDismissListener implements DialogInterface.OnClickListener {
    /**
     * Selects the branch. Codes 1, 3 to 9, 12 and 16 to 28, and every code not listed, dismiss the
     * clicked dialog.
     */
    public final int action;

    public DialogDismissListener(int action) {
        this.action = action;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch(this.action) {
            default: {
                dialogInterface.dismiss();
                return;
            }
            case 28: {
                dialogInterface.dismiss();
                return;
            }
            case 27: {
                dialogInterface.dismiss();
                return;
            }
            case 26: {
                dialogInterface.dismiss();
                return;
            }
            case 25: {
                dialogInterface.dismiss();
                return;
            }
            case 24: {
                dialogInterface.dismiss();
                return;
            }
            case 23: {
                dialogInterface.dismiss();
                return;
            }
            case 22: {
                dialogInterface.dismiss();
                return;
            }
            case 21: {
                dialogInterface.dismiss();
                return;
            }
            case 20: {
                dialogInterface.dismiss();
                return;
            }
            case 19: {
                dialogInterface.dismiss();
                return;
            }
            case 18: {
                dialogInterface.dismiss();
                return;
            }
            case 17: {
                dialogInterface.dismiss();
                return;
            }
            case 16: {
                dialogInterface.dismiss();
                return;
            }
            case 15: {
                // Closes the spare dialog held by AppDialogs. The dialogInterface that was clicked
                // is not used here.
                AppDialogs.INSTANCE.spareDialog.dismiss();
                return;
            }
            case 14: {
                AppDialogs.INSTANCE.broadcastDialog.dismiss();
                return;
            }
            case 13: {
				try {
                    ((MainActivity)TaskHandler.getInstance().context).getClass();
                    ((ImageLoader) MainActivity.appState.settings).saveSetting("POLICY_WARNING", "No");
                    // broadcastDialog is dismissed only after the save succeeds, so a failed save
                    // leaves it open.
                    AppDialogs.INSTANCE.broadcastDialog.dismiss();
                }
                catch (Exception exception) {
                    CrashReporter.instance.logError(exception, true);
                }
                return;
            }
            case 12: {
                dialogInterface.dismiss();
                return;
            }
            case 11: {
                try {
                    // Here the dismiss comes first, so primaryDialog closes even if saving
                    // ASK_FOR_RATING fails.
                    AppDialogs.INSTANCE.primaryDialog.dismiss();
                    ((MainActivity)TaskHandler.getInstance().context).getClass();
                    ((ImageLoader) MainActivity.appState.settings).saveSetting("ASK_FOR_RATING", "No");
                    return;
                }
                catch (Exception exception) {
                    CrashReporter.instance.logError(exception, true);
                    return;
                }
            }
            case 10: {
                AppDialogs.INSTANCE.alertDialog.dismiss();
                return;
            }
            case 9: {
                dialogInterface.dismiss();
                return;
            }
            case 8: {
                dialogInterface.dismiss();
                return;
            }
            case 7: {
                dialogInterface.dismiss();
                return;
            }
            case 6: {
                dialogInterface.dismiss();
                return;
            }
            case 5: {
                dialogInterface.dismiss();
                return;
            }
            case 4: {
                dialogInterface.dismiss();
                return;
            }
            case 3: {
                dialogInterface.dismiss();
                return;
            }
            case 2: {
                // Code 2 cancels rather than dismisses, the same as code 0 below.
                dialogInterface.cancel();
                return;
            }
            case 1: {
                dialogInterface.dismiss();
                return;
            }
            // Code 0 has no body and falls through to the cancel after the switch.
            case 0: 
        }
        dialogInterface.cancel();
    }

}
