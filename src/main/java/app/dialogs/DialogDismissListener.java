/*
 * Dismisses one of the AppDialogs dialogs when a dialog button is clicked, chosen by kind; the
 * clicked dialog and button are ignored.
 */
package app.dialogs;

import android.content.DialogInterface;

public final class DialogDismissListener implements DialogInterface.OnClickListener {
    public final AppDialogs owner;
    public final int kind;


    public DialogDismissListener(AppDialogs dialog, int importance) {
        kind = importance;
        owner = dialog;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Kinds 0 and 1 both close alertDialog, 2 closes updateDialog, 3 closes paymentDialog, and
        // any other value closes broadcastDialog. A null target dialog throws NullPointerException
        // here.
        switch (kind) {
            case 0:

                owner.alertDialog.dismiss();

                break;
            case 1:

                owner.alertDialog.dismiss();

                break;
            case 2:

                owner.updateDialog.dismiss();

                break;
            case 3:

                owner.paymentDialog.dismiss();

                break;
            default:
                owner.broadcastDialog.dismiss();
                break;
        }
    }
}
