package app.ui4;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.mobile.eris.R;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;

/**
 * The coin offer's referral row (CoinDialogs, kind 1): a tap shows the referral amount in the
 * dialog's coin box, in the box's own "off_box" form.
 */
public final class CoinViewClickListener implements View.OnClickListener {
    public final Activity activity;
    public final TextView amountView;
    public final TextView coinView;
    public final int kind;

    public CoinViewClickListener(Activity activity, TextView amountView, TextView coinView, int kind) {
        this.activity = activity;
        this.amountView = amountView;
        this.coinView = coinView;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        try {
            this.coinView.setText(AppUtils.getString(R.string.off_box, this.amountView.getText()));
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }
}
