/*
 * Handles the confirm button of a coin conversion dialog by reading the amount typed into
 * amountView. When that amount is a whole number from 1 to maxCoins, it asks the fragment to
 * convert it, dismisses the dialog and reports both the converted and original amounts to
 * callback. Any other input shows the same toast, and exceptions are logged.
 */
package com.mobile.eris.profile;

import android.content.DialogInterface;
import android.widget.TextView;

import com.mobile.eris.activity.BaseActivity;

import app.ui4.AppSession;
import app.ui4.LoadCallback;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;

public final class ConvertCoinsClickListener implements DialogInterface.OnClickListener {
    public final UpdateUserFragment fragment;
    public final TextView amountView;
    /**
     * Unboxed on every click, so it must not be null.
     */
    public final Integer maxCoins;
    public final ProfileEditFragment editFragment;
    public final LoadCallback callback;
    public final BaseActivity activity;

    public ConvertCoinsClickListener(UpdateUserFragment fragment, TextView amountView, Integer maxCoins,
                                     ProfileEditFragment editFragment, LoadCallback callback, BaseActivity activity) {
        this.fragment = fragment;
        this.amountView = amountView;
        this.maxCoins = maxCoins;
        this.editFragment = editFragment;
        this.callback = callback;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            CharSequence text = amountView.getText();
            if (text != null && !AppUtils.isEmpty(text.toString().trim()) && AppUtils.isNumeric(text.toString().trim())) {
                int coins = Integer.parseInt(text.toString().trim());
                // Zero, negatives and amounts above maxCoins are rejected; the bounds are
                // inclusive, so maxCoins itself is accepted.
                if (coins > 0 && coins <= maxCoins.intValue()) {
                    fragment.convertCoinsToDiamonds(editFragment, String.valueOf(coins));
                    dialog.dismiss();
                    int amount = Integer.parseInt(text.toString().trim());
                    Integer coinAmount = amount;
                    AppSession session = AppSession.instance;
                    // Apply the conversion percentage when one is configured
                    Integer converted = session.userProfile.getCoinSettings().getPercent().intValue() > 0
                            ? Integer.valueOf(amount * session.userProfile.getCoinSettings().getPercent().intValue() / 100)
                            : coinAmount;
                    // Worked case: 250 coins at a percent of 40 gives 250 * 40 / 100 = 100, and
                    // integer division truncates, so 3 coins at 40 give 1. The callback receives
                    // the converted value first and the typed amount second; this is the same
                    // formula ValueWatcher mode 0 shows while typing.
                    callback.onSuccesfull(converted, coinAmount);
                    return;
                }
                activity.showToast(AppUtils.getString(2131951655));
                return;
            }
            activity.showToast(AppUtils.getString(2131951655));
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }
}
