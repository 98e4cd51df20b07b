/*
 * Screen that lists the profile boost options and lets the user buy one with coins.
 * loadTransactions builds one tappable row per "TS" level entry from the session profile; tapping
 * a row goes through ClickDispatcher, and showBoostDialog asks for confirmation or reports too few
 * coins. As a ResultListener, the activity builds the request query in onPreExecute and, when
 * request 85 succeeds, stores the returned coin account, closes itself and reopens
 * UpdateUserActivity on its first tab.
 */
package com.mobile.eris.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import app.streaming.mux.TaskHandler;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.ViewHelper;

import app.net2.ResultListener;


import app.ui4.ActivityTracker;
import app.ui4.AppSession;

import com.mobile.eris.model.ItemPayload;
import com.mobile.eris.model.LevelInfo;
import com.mobile.eris.profile.UpdateUserFragment;

import java.util.List;

import org.json.JSONException;

public class BoostUpProfileActivity extends BaseActivity implements ResultListener {
    public MainActivity mainActivity = null;

    /**
     * Compares the user's coin balance with the option's rank, used here as its price. Example: 50
     * coins against rank 30 gives the confirm dialog; 20 coins against rank 30 gives the dialog
     * that shows the balance of 20.
     */
    public static void showBoostDialog(BoostUpProfileActivity boostUpProfileActivity, LevelInfo levelInfo) {
        // Throws NullPointerException at once if the activity argument is null.
        boostUpProfileActivity.getClass();
        int intValue = UpdateUserFragment.getInstance().getCoinAmount();
        AlertDialog.Builder builder = new AlertDialog.Builder(boostUpProfileActivity, 2132017570);
        String str = levelInfo.getRank() + " " + AppUtils.getString(2131951658);
        if (intValue >= levelInfo.getRank().intValue()) {
            builder.setTitle(2131952461);
            builder.setMessage(str + ", " + levelInfo.getNote() + "\n\n" + AppUtils.getString(2131951660));
            // Only the affordable branch passes levelInfo on to the positive button's listener.
            builder.setPositiveButton(AppUtils.getString(2131952469), new DialogConfirmListener(boostUpProfileActivity, levelInfo, 0)).setNegativeButton(AppUtils.getString(2131952465), new DialogDismissListener(0));
            builder.create().show();
            return;
        }
        builder.setTitle(2131952483);
        builder.setMessage(str + ", " + levelInfo.getNote() + "\n\n" + AppUtils.getString(2131951659, String.valueOf(intValue)));
        // The insufficient-coins branch gets a listener bound to the activity alone, with no level
        // entry.
        builder.setPositiveButton(AppUtils.getString(2131952469), new DialogActionListener(boostUpProfileActivity, 0)).setNegativeButton(AppUtils.getString(2131952465), new DialogDismissListener(1));
        builder.create().show();
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        try {
            setContentView(2131558431);
            // The cast throws if the shared context is not a MainActivity; the catch below logs it
            // and the rest of setup is skipped.
            this.mainActivity = (MainActivity) TaskHandler.getInstance().context;
            Toolbar toolbar = (Toolbar) findViewById(2131362080);
            // The title shows the current formatted coin balance.
            toolbar.setTitle(AppUtils.getString(2131951649, UpdateUserFragment.getInstance().getFormattedCoinAmount()));
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }
            loadTransactions();
        } catch (Throwable th) {
            CrashReporter.instance.logError(th, true);
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        try {
            if (menuItem.getItemId() == 16908332) {
                super.finish();
            }
            return super.onOptionsItemSelected(menuItem);
        } catch (Throwable th) {
            CrashReporter.instance.logError(th, true);
            return true;
        }
    }

    /**
     * Reacts only to request 85 with a non-null, enabled payload; all other results are ignored.
     */
    @Override
    public final void onPostExecute(MainActivity mainActivity2, int i, ItemPayload itemPayload) throws JSONException {
        if (i == 85 && itemPayload != null && itemPayload.isEnabled()) {
            // org.json's optJSONObject returns null when "data" is absent, so the coin account is
            // only parsed when it is present.
            if (!(itemPayload.getExtras() == null || itemPayload.getExtras().optJSONObject("data") == null)) {
                AppSession.instance.currentUser.setHandler(app.json.AppUtils.parseCoinAccount(itemPayload.getExtras().getJSONObject("data")));
            }
            // This activity finishes first, then any open UpdateUserActivity is closed, so only
            // the new one started below remains.
            super.finish();
            BaseActivity findActivity = ActivityTracker.findActivity(UpdateUserActivity.class);
            if (findActivity != null) {
                findActivity.finish();
            }
            Intent intent = new Intent(getApplicationContext(), UpdateUserActivity.class);
            intent.putExtra("activeTabIndex", 0);
            startActivity(intent);
        }
    }

    /**
     * Builds the request string for code 85 and returns null for any other code. It needs at least
     * three arguments: duration, amount and description. Example: (30, 100, "boost") appends "30",
     * "&amount=100" and "&description=boost" after whatever appendFormatted writes.
     */
    @Override
    public final String onPreExecute(MainActivity mainActivity2, int i, Object... objArr) {
        if (i != 85) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        com.huawei.hms.activity.StringFormatter.appendFormatted(2131953140, new Object[0], sb, "?duration=");
        sb.append(objArr[0]);
        sb.append("&amount=");
        sb.append(objArr[1]);
        sb.append("&description=");
        sb.append(objArr[2]);
        return sb.toString();
    }

    /**
     * Adds one row to the container per level entry labelled "TS"; a null or empty list adds
     * nothing.
     */
    public final void loadTransactions() {
        try {
            List list = AppSession.instance.userProfile.getLevelInfos();
            if (list != null && list.size() > 0) {
                LinearLayout container = (LinearLayout) findViewById(2131364310);
                // The raw list is treated as LevelInfo entries; any other element type would
                // throw, and the catch below would log it.
                for (LevelInfo levelInfo : (List<LevelInfo>) list) {
                    // Only entries labelled "TS" are listed.
                    if ("TS".equals(levelInfo.getLabel())) {
                        LinearLayout textLayout = new LinearLayout(this);
                        textLayout.setLayoutParams(new RelativeLayout.LayoutParams(-1, -2));
                        textLayout.setOrientation(LinearLayout.VERTICAL);
                        TextView noteView = new TextView(this);
                        noteView.setTextSize(AppUtils.pxToSp(getApplicationContext(),
                                getResources().getDimensionPixelSize(2131165348)));
                        noteView.setTextColor(getResources().getColor(2131100921));
                        noteView.setTypeface(Typeface.DEFAULT_BOLD);
                        noteView.setGravity(Gravity.CENTER);
                        noteView.setText(levelInfo.getNote());
                        TextView rankView = new TextView(this);
                        rankView.setTextSize(AppUtils.pxToSp(getApplicationContext(),
                                getResources().getDimensionPixelSize(2131165347)));
                        rankView.setTextColor(getResources().getColor(2131100921));
                        rankView.setGravity(Gravity.CENTER);
                        rankView.setText(levelInfo.getRank() + " " + AppUtils.getString(2131951658));
                        ViewHelper.addViewQuietly(textLayout, noteView);
                        ViewHelper.addViewQuietly(textLayout, rankView);
                        RelativeLayout itemLayout = new RelativeLayout(this);
                        ViewGroup.MarginLayoutParams itemParams = new LinearLayout.LayoutParams(-1, -2);
                        // The 15 dp margin goes above and below each row and the 10 dp padding on
                        // all four sides, both converted to pixels for this device.
                        int margin = AppUtils.dpToPx(getApplicationContext(), 15);
                        int padding = AppUtils.dpToPx(getApplicationContext(), 10);
                        itemParams.setMargins(0, margin, 0, margin);
                        itemLayout.setPadding(padding, padding, padding, padding);
                        itemLayout.setLayoutParams(itemParams);
                        itemLayout.setBackground(getDrawable(2131230864));
                        ImageView iconView = new ImageView(this);
                        iconView.setImageResource(2131231136);
                        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(AppUtils.dpToPx(this, 30),
                                AppUtils.dpToPx(this, 30));
                        iconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                        iconView.setLayoutParams(iconParams);
                        // The rule still applies after setLayoutParams because it changes the same
                        // params object.
                        iconParams.addRule(RelativeLayout.CENTER_VERTICAL);
                        ViewHelper.addViewQuietly(itemLayout, iconView);
                        ViewHelper.addViewQuietly(itemLayout, textLayout);
                        ImageView arrowView = new ImageView(this);
                        arrowView.setImageResource(2131231099);
                        RelativeLayout.LayoutParams arrowParams = new RelativeLayout.LayoutParams(AppUtils.dpToPx(this, 40),
                                AppUtils.dpToPx(this, 40));
                        arrowParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        arrowView.setLayoutParams(arrowParams);
                        ViewHelper.addViewQuietly(itemLayout, arrowView);
                        ViewHelper.addViewQuietly(container, itemLayout);
                        // Each row gets its own listener bound to its own level entry.
                        itemLayout.setOnClickListener(new ClickDispatcher(this, levelInfo, 1));
                    }
                }
            }
        } catch (Throwable th) {
            // An exception here stops the loop, so rows after the failing entry are not added.
            CrashReporter.instance.logError(th, true);
        }
    }
}
