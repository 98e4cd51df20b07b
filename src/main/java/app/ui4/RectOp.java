package app.ui4;

import app.deviceinfo.CrashReporter;
import app.dialogs.AppDialogs;

import com.mobile.eris.profile.UpdateUserFragment;

/**
 * The shared coin check behind the game setup, custom level, word game bet, coin wager and
 * broadcast cashback dialogs (its callers also name it PaymentDialog, BetService and CoinChecker).
 * An entered coin amount is checked against the signed-in user's coin balance, and the dialog's
 * callback hears whether the balance covers it; each callback then runs its dialog's own
 * validation, which shows the matching error.
 */
public final class RectOp {

    // Created once with 3 and reused afterwards.
    public static RectOp instance = new RectOp(3);

    public final int kind;

    public RectOp(int kind) {
        this.kind = kind;
    }

    /**
     * A balance equal to the count counts as enough, as in the coin offer dialog.
     */
    public void request(int count, ToggleListener callback) {
        boolean enough;
        try {
            enough = UpdateUserFragment.getInstance().getCoinAmount() >= count;
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
            return;
        }
        callback.onStateChanged(enough);
    }

    /**
     * The update outside Play's in-app update flow (AppDialogs.checkAppUpdate): the top screen opens
     * the app's store listing.
     */
    public void start() {
        try {
            AppDialogs.openStore(ActivityTracker.getTopActivity());
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    public void show() {
        start();
    }

    public void checkCashback(int minCoins, ToggleListener callback) {
        request(minCoins, callback);
    }

    public void placeBet(int amount, ToggleListener callback) {
        request(amount, callback);
    }

    public void checkAmount(int amount, ToggleListener callback) {
        request(amount, callback);
    }

    // A request of the given type (e.g. "su") goes through the same balance check as request.
    public void sendRequest(int count, ToggleListener callback, String type) {
        request(count, callback);
    }
}
