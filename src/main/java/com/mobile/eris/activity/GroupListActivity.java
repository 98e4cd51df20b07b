/*
 * Shows a list of groups whose query is a map of search parameters handed to a ProfileListLoader.
 * onCreate fills the map from intent extras and loads the list. Options menu items clear the map,
 * refill it with a gender or "new" filter and reload, while another item opens a text-input dialog
 * seeded from searchText. A back button and three other buttons are wired to
 * GroupListClickListener with modes 0 to 3, and the ResultListener callbacks do nothing.
 */
package com.mobile.eris.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import com.mobile.eris.R;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mobile.eris.misc.ApplicationExt;
import com.mobile.eris.model.ItemPayload;

import app.streaming.mux.TaskHandler;
import R.ProfileListLoader;
import app.net2.ResultListener;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.ViewHelper;

import java.util.HashMap;
import java.util.Locale;

public class GroupListActivity extends BaseActivity implements ResultListener {

    /**
     * The same loader is reused for every reload, and each setupGroupList call receives the same
     * searchParams map.
     */
    public final ProfileListLoader loader;
    /**
     * A raw-typed map of string keys and string values; it is cleared before each rebuild so one
     * filter never carries over into the next search.
     */
    public final HashMap searchParams;
    /**
     * Prefills the input field of the search dialog opened by showInputDialog.
     */
    public String searchText;

    public GroupListActivity() {
        loader = new ProfileListLoader();
        searchParams = new HashMap();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(2131558439);

            TaskHandler.getInstance();
            Toolbar toolbar = findViewById(2131363659);

            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null){
                getSupportActionBar().setDisplayShowTitleEnabled(false);
            }

            FloatingActionButton fabBack = findViewById(2131363668);
            fabBack.setOnClickListener(new GroupListClickListener(this, 0));

            // Cleared so that only the filter chosen below is sent.
            searchParams.clear();
            // getLong returns 0 when the key is absent, so a missing PROFILE_ID or GROUP_ID counts
            // as not set. A null extras bundle throws here, and the catch then skips the rest of
            // setup, including the buttons.
            Long profileId = getIntent().getExtras().getLong(
                    "PROFILE_ID");
            Long groupId = getIntent().getExtras().getLong(
                    "GROUP_ID");
            boolean userGroups =
                    "true".equals(getIntent().getExtras().getString("USER_GROUPS"));
            // The first matching case wins: MEMBER_GROUPS, then USER_GROUPS, then a positive
            // profile id (owner), then a positive group id. With none of them, the map stays
            // empty. For example, PROFILE_ID 42 with both flags unset gives searchType "owner" and
            // profileId "42".
            if ("true".equals(
                    getIntent().getExtras().getString("MEMBER_GROUPS"))) {
                searchParams.put("searchType", "member_groups");
                searchParams.put("profileId", String.valueOf(profileId));
            } else if (userGroups) {
                searchParams.put("searchType", "user_groups");
                searchParams.put("profileId", String.valueOf(profileId));
            } else if (profileId.intValue() > 0) {
                searchParams.put("searchType", "owner");
                searchParams.put("profileId", String.valueOf(profileId));
            } else if (groupId.intValue() > 0) {
                searchParams.put("searchType", "group");
                searchParams.put("groupId", String.valueOf(groupId));
            }

            // Loads the list with whatever filter was built above, including an empty map.
            loader.setupGroupList(this, searchParams);

            View buttonCreate = findViewById(2131362504);
            // Every button uses the same listener class; the integer passed in picks which action
            // it runs.
            buttonCreate.setOnClickListener(new GroupListClickListener(this, 1));

            View buttonMember = findViewById(2131362494);
            buttonMember.setOnClickListener(new GroupListClickListener(this, 2));

            View buttonCity = findViewById(2131362501);
            buttonCity.setOnClickListener(new GroupListClickListener(this, 3));
        } catch (Throwable t) {
            CrashReporter.instance.logError(t, true);
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        try {
            // Inflates the menu. Group dividers are enabled only on API 28 and later, because that
            // menu call does not exist on older versions.
            getMenuInflater().inflate(2131689473, menu);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
                menu.setGroupDividerEnabled(true);
            }

            // Two item titles are recased, with the first character upper and the rest lower in
            // the app locale; for example "hELLO" becomes "Hello". An empty string throws here,
            // and the catch skips the remaining titles and icons.
            String menuValue = AppUtils.getLocalizedString(this,
                    2131952166);
            ApplicationExt appExt = ApplicationExt.getInstance();
            // Falls back to the device default locale and stores it on the shared application
            // object, so later calls reuse it.
            if (appExt.locale == null) {
                try {
                    appExt.locale = Locale.getDefault();
                } catch (Exception ex) {
                    CrashReporter.instance.logError(ex, true);
                }
            }

            String itemCap = menuValue.substring(0, 1).toUpperCase(appExt.locale) +
                    menuValue.substring(1).toLowerCase(appExt.locale);
            menu.findItem(2131362497).setTitle(itemCap);

            menuValue = AppUtils.getLocalizedString(this,
                    2131952164);
            itemCap = menuValue.substring(0, 1).toUpperCase(appExt.locale) +
                    menuValue.substring(1).toLowerCase(appExt.locale);
            menu.findItem(2131362496).setTitle(itemCap);

            // Sets icons on four items; two pass -1 as the last argument and two pass a resource
            // id.
            ViewHelper.setMenuItemIcon(menu, 2131362497, 2131231234, 8, -1);
            ViewHelper.setMenuItemIcon(menu, 2131362496, 2131231233, 8, -1);
            ViewHelper.setMenuItemIcon(menu, 2131362495, 2131231459, 8, 2131100755);
            ViewHelper.setMenuItemIcon(menu, 2131362498, 2131231499, 8, 2131100755);
        } catch (Exception ex) {
            CrashReporter.instance.logError(ex, true);
        }
        // Returning true still displays the menu even if the setup above failed.
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        try {
            // The home item finishes the activity but still flows into the block below, which
            // clears searchParams and matches no case.
            if (item.getItemId() == android.R.id.home)
                super.finish();
        } catch (Exception ex) {
            CrashReporter.instance.logError(ex, true);
            return true;
        }

        try {
            // Cleared for every item, including the dialog item, so opening the dialog also drops
            // the current filter.
            searchParams.clear();
            switch (item.getItemId()) {
                // The gender items replace the query with searchType gender and the value M or F,
                // then reload.
                case 2131362497: {
                    searchParams.put("searchType",
                            "gender");
                    searchParams.put("gender",
                            "M");
                    loader.setupGroupList(this, searchParams);
                }
                break;
                case 2131362496: {
                    searchParams.put("searchType",
                            "gender");
                    searchParams.put("gender",
                            "F");
                    loader.setupGroupList(this, searchParams);
                }
                break;
                // Reloads with only searchType new.
                case 2131362498: {
                    searchParams.put("searchType", "new");
                    loader.setupGroupList(this, searchParams);
                }
                break;
                case 2131362495: {
                    showInputDialog();
                }
                break;
            }
            // Handled items still return the superclass result rather than true.
            return super.onOptionsItemSelected(item);
        } catch (Exception ex) {
            CrashReporter.instance.logError(ex, true);
            return true;
        }
    }

    /**
     * Both ResultListener callbacks are no-ops in this activity.
     */
    @Override
    public final String onPreExecute(MainActivity mainActivity, int serverTask,
                               Object... args) {
        return null;
    }

    @Override
    public final void onPostExecute(MainActivity mainActivity, int serverTask,
                              ItemPayload itemPayload) {
    }

    /**
     * Builds an input dialog from an inflated layout. The confirm button gets a
     * DialogConfirmListener holding that view with mode 1, the cancel button gets a
     * DialogDismissListener with mode 3, and the text field starts with searchText.
     */
    public final void showInputDialog() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, 2132017570);

            LayoutInflater layoutInflater = getLayoutInflater();
            // Inflated with a null parent because the dialog, not a view group, will host the
            // layout.
            View textPicker = layoutInflater.inflate(2131558546, null);

            builder.setPositiveButton(AppUtils.getString(
                    2131952552),
                            new DialogConfirmListener(
                                    this, textPicker,
                            1))
                    .setNegativeButton(AppUtils.getString(
                            2131952460),
                            new DialogDismissListener(3));

            EditText edittext = textPicker.findViewById(2131362488);
            edittext.setText(searchText);

            builder.setView(textPicker);
            Dialog dialog = builder.create();
            // Showing a dialog on a finishing activity can fail with a window token error, so it
            // is skipped in that case.
            if (!isFinishing())
                dialog.show();
        } catch (Throwable e) {
            CrashReporter.instance.logError(e, true);
        }
    }
}
