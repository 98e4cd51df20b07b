/*
 * One listener for three PaymentDialogs buttons, picked by kind. Kind 0 closes the code dialog,
 * kind 1 asks PaymentManager for order info with "M", and any other value closes the initial
 * purchase dialog.
 */
package payment.ui;

import app.billing.PaymentManager;
import app.deviceinfo.CrashReporter;

import android.view.View;

public final class DialogButtonListener implements View.OnClickListener {
    public final int kind;
    public final PaymentDialogs owner;

    public DialogButtonListener(PaymentDialogs owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                // codeDialog is assigned in showCodeDialog, which also attaches this listener, so
                // it exists by the time the button is clicked.
                owner.codeDialog.dismiss();
                return;
            case 1:
                owner.getClass();
                try {
                    PaymentManager.INSTANCE.getClass();
                    // A failing request is logged instead of thrown, so the dialog stays open.
                    PaymentManager.requestOrderInfo("M");
                    return;
                } catch (Exception e2) {
                    CrashReporter.instance.logError(e2, true);
                    return;
                }
            default:
                owner.initialDialog.dismiss();
                return;
        }
    }

}
