package com.mobile.eris.activity;

import android.view.View;
import android.widget.TextView;

import app.deviceinfo.CrashReporter;
import app.ui4.CoinInfoDialog;

/**
 * Click on the bank coins of the main screen's bottom bar: the coin button and its counter.
 * Action 8 opens the coin dialog.
 */
public final class MainMenuClickListener implements View.OnClickListener {
    public final DrawerBaseActivity activity;
    public final TextView countLabel;
    public final int action;

    public MainMenuClickListener(DrawerBaseActivity activity, TextView countLabel, int action) {
        this.activity = activity;
        this.countLabel = countLabel;
        this.action = action;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 8:
                try {
                    CoinInfoDialog.showCoinDialog();
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                break;
            default:
                break;
        }
    }
}
