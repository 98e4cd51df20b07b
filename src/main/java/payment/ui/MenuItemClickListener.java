/*
 * Handles the wallet popup menu. Only the enter-code item does anything: it opens the code dialog,
 * pre-filled with the plan's message, and ends in a NoOpCallback wrapped in an ActionCallback.
 */
package payment.ui;

import app.callback.ActionCallback;
import app.deviceinfo.CrashReporter;

import com.mobile.eris.R;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

public final class MenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
    public final WalletFragment fragment;

    public MenuItemClickListener(WalletFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem v) {
        try {
            if (v.getItemId() == R.id.menuMonEnterCode) {
                WalletFragment fragment = this.fragment;
                PaymentDialogs paymentDialogs = fragment.paymentDialogs;
                // Passed as the email pre-fill; if it is null, showCodeDialog falls back to the
                // current user's email.
                String message = fragment.plan.getMessage();
                NoOpCallback callback = new NoOpCallback(0);
                paymentDialogs.getClass();
                paymentDialogs.showCodeDialog(message, new ActionCallback(paymentDialogs, callback, 3));
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
        // Returns false for every item, so the click is never reported as consumed.
        return false;
    }

}
