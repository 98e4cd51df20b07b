/*
 * Confirm callback created by BuyClickListener. When the user confirms, it submits request 136
 * with the diamond and amount values through MainActivity's shared image loader service. The
 * fragment is passed as the listener, so WalletFragment builds the URL and handles the reply.
 */
package payment.ui;

import app.ui4.LoadCallback;
import app.deviceinfo.CrashReporter;
import app.storage.ImageLoader;
import app.streaming.mux.TaskHandler;

import com.mobile.eris.activity.MainActivity;

public final class PurchaseCallback implements LoadCallback {
    public final WalletFragment owner;
    public final int diamonds;
    public final int amount;

    public PurchaseCallback(WalletFragment owner, int diamonds, int amount) {
        this.owner = owner;
        this.diamonds = diamonds;
        this.amount = amount;
    }

    /**
     * Declining the confirmation does nothing.
     */
    @Override
    public final void onFailed(Object... objs) {
    }

    @Override
    public final void onSuccesfull(Object... objs) {
        try {
            synchronized (owner) {
                // Under the fragment's lock, the request is sent only if none is pending.
                // BuyClickListener clears the flag again once its 2000 ms window has passed.
                if (!owner.requestPending) {
                    owner.requestPending = true;
                    ((MainActivity) TaskHandler.getInstance().context).getClass();
                    ((ImageLoader) MainActivity.services.imageLoader).execute(owner, 136, true, this.diamonds, this.amount);
                }
            }
        } catch (Exception e12) {
            CrashReporter.instance.logError(e12, true);
        }
    }
}
