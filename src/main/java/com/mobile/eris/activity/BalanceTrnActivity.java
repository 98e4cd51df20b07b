/*
 * Screen that shows a balance transaction list for either coins or another transaction type,
 * chosen by the "transactionType" intent extra. onCreate sets the toolbar title from that extra,
 * then has a MatchListFragment build the list view for the type and places it in the layout.
 * Errors in either method are logged instead of crashing the activity.
 */
package com.mobile.eris.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.ViewHelper;

import app.ui2.MatchListFragment;

public class BalanceTrnActivity extends BaseActivity {
    public String transactionType;

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        try {
            setContentView(2131558430);
            Toolbar toolbar = (Toolbar) findViewById(2131362065);
            // If the intent carries no extras, getExtras() returns null and the call throws; the
            // catch below logs it and the screen stays without a list.
            String string = getIntent().getExtras().getString("transactionType");
            this.transactionType = string;
            // Example: "coin" picks the first title string; any other value, null included, picks
            // the second.
            toolbar.setTitle(AppUtils.getString("coin".equals(string) ? 2131951657 : 2131951686));
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }
            MatchListFragment matchListFragment = new MatchListFragment(2);
            // The fragment gets its host before bindBalance runs.
            matchListFragment.host = this;
            View view = matchListFragment.bindBalance(this.transactionType);
            ViewHelper.addViewQuietly((RelativeLayout) findViewById(2131362068), view);
        } catch (Throwable th) {
            CrashReporter.instance.logError(th, true);
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        try {
            if (menuItem.getItemId() == 16908332) {
                finish();
            }
            return super.onOptionsItemSelected(menuItem);
        } catch (Throwable th) {
            CrashReporter.instance.logError(th, true);
            // After an error the event is reported as handled.
            return true;
        }
    }
}
