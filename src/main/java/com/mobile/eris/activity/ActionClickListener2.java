/*
 * Routes clicks by the kind passed at construction. Kind 0 does nothing. Every other kind asks
 * PaymentManager for order info with "C" and reports any exception to CrashReporter, so the click
 * handler never throws; TopUpCoinsActivity attaches it with kind 1 to its plans link.
 */
package com.mobile.eris.activity;

import android.view.View;

import app.billing.PaymentManager;
import app.deviceinfo.CrashReporter;

public final class ActionClickListener2 implements View.OnClickListener {
    /**
     * Fixed for the listener's life; values other than 0 and 1 take the default branch, which does
     * the same work as kind 1.
     */
    public final int kind;

    public ActionClickListener2(int kind) {
        this.kind = kind;
    }

    private final void handleClick(View view) {
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                break;
            case 1:
                try {
                    PaymentManager.requestOrderInfo("C");
                    break;
                } catch (Exception ex) {
                    CrashReporter.instance.logError(ex, true);
                    break;
                }
            default:
                try {
                    PaymentManager.requestOrderInfo("C");
                } catch (Exception ex) {
                    CrashReporter.instance.logError(ex, true);
                }
                return;
        }
    }
}
