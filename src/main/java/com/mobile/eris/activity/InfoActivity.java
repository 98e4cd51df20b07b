/*
 * Shows a server message passed in the intent and, depending on INFO_ID, extra controls. These are
 * a button and status line that start server task 24 and show the count it returns, an edit
 * button, or a details button. When task 60 succeeds, profile fields from the response are copied
 * into the session's current user, the main header image is refreshed, and the user config is
 * saved. Leaving by back, up or leaveScreen(true) logs out and opens login when the current user's
 * status is R or D.
 */
package com.mobile.eris.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import com.mobile.eris.R;

import com.mobile.eris.model.ItemPayload;
import com.mobile.eris.model.Order;

import app.ui4.AppSession;
import app.streaming.mux.TaskHandler;
import app.storage.ImageLoader;
import app.net2.ResultListener;
import app.ui3.TileClickListener;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.SyncManager;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoActivity extends BaseActivity implements ResultListener {
    /**
     * The count shown in the status line until task 24 returns.
     */
    public static final int DEFAULT_VALUE = 0;

    /**
     * Kept as a field so onPostExecute can write task 24's count into it.
     */
    public TextView statusView = null;
    /**
     * Taken from TaskHandler's context in onCreate; setupLoadButton starts task 24 only when it is
     * set.
     */
    public MainActivity mainActivity = null;

    @Override
    public final void onBackPressed() {
        // super.onBackPressed already finishes; leaveScreen may then log out and open login before
        // calling finish again.
        super.onBackPressed();
        this.leaveScreen(true);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(2131558442);
            mainActivity = (MainActivity) TaskHandler.getInstance().context;

            Toolbar mainToolbar = findViewById(2131363738);
            mainToolbar.setTitle(AppUtils.getString(2131952508));

            setSupportActionBar(mainToolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }

            // getInt yields 0 when INFO_ID is missing, which leads to no extra controls.
            int infoID = getIntent().getExtras().getInt("INFO_ID");
            String serverMsg = getIntent().getExtras().getString("SERVER_MSG");

            TextView titleView = findViewById(2131363745);
            TextView contentView = findViewById(2131363743);
            Button detailsButton = findViewById(2131363746);
            Button uploadsButton = findViewById(2131363742);
            statusView = findViewById(2131363741);

            // Every optional view starts hidden, and the branches below reveal only what each info
            // id needs.
            titleView.setText("");
            titleView.setVisibility(View.GONE);
            AppUtils.setFormattedText(contentView, serverMsg, false, null);
            uploadsButton.setVisibility(View.GONE);
            statusView.setVisibility(View.GONE);

            // 1002 shows only the message, and 1008 adds the load button and returns. 1007 with a
            // signed-in user adds the load button and, for summary D, an edit button. 1010 and
            // 1011 add it plus a details button. Any other id, or 1007 without a user, adds
            // nothing.
            if (infoID != 1002) {
                if (infoID == 1008) {
                    setupLoadButton(uploadsButton, statusView);
                    return;
                }
                if (AppSession.instance.currentUser != null && infoID == 1007) {
                    setupLoadButton(uploadsButton, statusView);
                    String status = AppSession.instance.currentUser.getSummary();
                    if ("D".equals(status)) {
                        AppCompatButton editButton = findViewById(2131363744);
                        editButton.setVisibility(View.VISIBLE);
                        editButton.setOnClickListener(new ActivityClickListener(this, 4));
                    }
                } else if (infoID == 1010 || infoID == 1011) {
                    setupLoadButton(uploadsButton, statusView);
                    detailsButton.setVisibility(View.VISIBLE);
                    detailsButton.setOnClickListener(
                            new TileClickListener(this, infoID, 1));
                }
            }
        } catch (Throwable t) {
            CrashReporter.instance.logError(t, true);
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        try {
            if (item.getItemId() == android.R.id.home) {
                leaveScreen(true);
            }
            return super.onOptionsItemSelected(item);
        } catch (Throwable t) {
            CrashReporter.instance.logError(t, true);
            return true;
        }
    }

    @Override
    public final String onPreExecute(MainActivity mainActivity, int serverTask, Object... eventArgs) {
        // Returns a localized string for tasks 24 and 60, and null for any other task.
        if (serverTask == 24) {
            return AppUtils.getString(2131953174);
        }
        if (serverTask == 60) {
            return AppUtils.getString(2131953116);
        }
        return null;
    }

    @Override
    public final void onPostExecute(MainActivity mainActivity, int serverTask, ItemPayload serverData) throws JSONException {
        // Task 24's response holds the count under data; for example, 5 replaces the initial 0 in
        // the status line.
        if (serverTask == 24 && serverData.isSuccess()) {
            JSONObject successHandler = serverData.getJson();
            int count = successHandler.getInt("data");
            statusView.setText(AppUtils.getString(2131952504, count));
        }
        if (serverTask == 60 && serverData.isSuccess()) {
            // finish only schedules the close, so the profile update below still runs.
            leaveScreen(false);
            // A null data field skips the field copy and header reload, but the config is still
            // saved.
            if (!serverData.getJson().isNull("data")) {
                JSONObject successHandler = serverData.getJson().getJSONObject("data");
                Order parsedOrder =
                        app.json.AppUtils.parsePerson(successHandler);
                Order sourceOrder = AppSession.instance.currentUser;
                // Selected fields are copied onto the existing session object instead of replacing
                // it, so anything holding that object sees the update.
                if (sourceOrder != null) {
                    sourceOrder.setParentId(parsedOrder.getParentId());
                    sourceOrder.setCreatorId(parsedOrder.getCreatorId());
                    sourceOrder.setIdentifier(parsedOrder.getIdentifier());
                    sourceOrder.setStatus(parsedOrder.getStatus());
                    sourceOrder.setGrade(parsedOrder.getGrade());
                    sourceOrder.setName(parsedOrder.getName());
                    sourceOrder.setSummary(parsedOrder.getSummary());
                }
                mainActivity.loadHeaderImage(true);
            }
            Order sourceOrder = AppSession.instance.currentUser;
            if (sourceOrder != null) {
                SyncManager.getInstance().saveUserConfig(sourceOrder, false);
            }
        }
    }

    public final void leaveScreen(boolean shouldLogout) {
        Order currentProfile;
        try {
            // Logout happens only when requested and the current user's status is R or D, and the
            // login screen is then started with request code 5. finish runs whenever nothing
            // before it throws.
            if (shouldLogout && (currentProfile = AppSession.instance.currentUser)
                    != null && ("R".equals(currentProfile.getStatus())
                    || "D".equals(currentProfile.getStatus()))) {
                ((MainActivity) TaskHandler.getInstance().context).logout();
                startActivityForResult(new Intent(getApplicationContext(),
                        LoginActivity.class), 5);
            }
            super.finish();
        } catch (Exception ex) {
            CrashReporter.instance.logError(ex, false);
        }
    }

    /**
     * Does nothing unless a signed-in user has a non-null photo list. The button and the status
     * line then share one ClickDispatcher in mode 4, show the initial count and become visible.
     * Task 24 is started through the ImageLoader held in app state, with this activity as
     * listener, so its count arrives in onPostExecute.
     */
    public final void setupLoadButton(Button uploadsButton, TextView statusTextView) {
        try {
            Order currentUser = AppSession.instance.currentUser;
            if (currentUser != null && currentUser.getPhotos() != null) {
                statusTextView.setText(AppUtils.getString(2131952504,
                        DEFAULT_VALUE));
                ClickDispatcher clickDispatcher = new ClickDispatcher(this,
                        this, 4);
                uploadsButton.setVisibility(View.VISIBLE);
                statusTextView.setVisibility(View.VISIBLE);
                uploadsButton.setOnClickListener(clickDispatcher);
                statusTextView.setOnClickListener(clickDispatcher);
                if (mainActivity != null
                        && MainActivity.appState.activityRef != null) {
                    ((ImageLoader) MainActivity.appState.activityRef)
                            .execute(this, 24, true);
                }
            }
        } catch (Throwable th) {
            CrashReporter.instance.logError(th, true);
        }
    }
}
