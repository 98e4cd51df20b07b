/*
 * Handles the bonus button with a 2000 ms debounce. It asks the user to confirm converting the
 * given diamonds into the given amount. The confirm callback, PurchaseCallback, sends the request
 * once the user accepts.
 */
package payment.ui;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.DateUtils;
import app.dialogs.AppDialogs;

import com.mobile.eris.R;

import android.view.View;

public final class BuyClickListener implements View.OnClickListener {
    public final WalletFragment owner;
    public final int diamonds;
    public final int amount;

    public BuyClickListener(WalletFragment owner, int diamonds, int amount) {
        this.owner = owner;
        this.diamonds = diamonds;
        this.amount = amount;
    }

    @Override
    public final void onClick(View view) {
        WalletFragment fragment = owner;
        int diamonds = this.diamonds;
        int amount = this.amount;
        // Locks the fragment, the same monitor PurchaseCallback uses when it checks and sets
        // requestPending.
        synchronized (fragment) {
            try {
                // Ignores clicks within 2000 ms of the last accepted one. Clearing requestPending
                // lets the next confirmation send exactly one request.
                if (fragment.lastRequestTime == null || DateUtils.currentTimeMillis() - fragment.lastRequestTime > 2000) {
                    fragment.lastRequestTime = DateUtils.currentTimeMillis();
                    fragment.requestPending = false;
                    String message = AppUtils.getString(R.string.txt_diamond_add_confirm, amount, diamonds);
                    AppDialogs appDialogs = AppDialogs.INSTANCE;
                    AppDialogs.showConfirm(null, message, new PurchaseCallback(fragment, diamonds, amount));
                }
            } catch (Exception e) {
                CrashReporter.instance.logError(e, true);
            }
        }
    }

}
