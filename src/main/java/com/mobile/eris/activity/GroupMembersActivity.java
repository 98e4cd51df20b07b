/*
 * Shows a group's members for one load type, with a toolbar title that includes a count. onCreate
 * reads LOAD_TYPE from the intent and the group from the map held as TaskHandler's target under
 * GROUP, sets the title, then binds a GroupMembersLoader to the group, type and shared
 * searchParams map. A menu item opens a name-input dialog seeded from currentName.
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

import com.mobile.eris.model.ItemPayload;
import com.mobile.eris.model.UserProfile;

import app.streaming.mux.TaskHandler;
import R.GroupMembersLoader;
import app.net2.ResultListener;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;

import java.util.HashMap;

public class GroupMembersActivity extends BaseActivity implements ResultListener {

    /**
     * Created in onCreate with mode 0, and its owner is cleared before bind.
     */
    public GroupMembersLoader loader;
    public final HashMap searchParams;
    public UserProfile group;
    /**
     * Only R and M choose a title and a count source; any other value leaves the title untouched.
     */
    public String loadType;
    public Toolbar toolbar;
    public String currentName;

    public GroupMembersActivity() {
        searchParams = new HashMap();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try{
            setContentView(2131558440);

            TaskHandler.getInstance();
            toolbar = findViewById(2131363661);

            loadType = getIntent().getExtras().getString("LOAD_TYPE");
            // The TaskHandler target must be a HashMap holding a UserProfile under GROUP. A wrong
            // type throws here, and a missing group throws in refreshTitle for R or M; either way
            // the catch ends setup early.
            group = (UserProfile) ((HashMap) TaskHandler.getInstance().target).get("GROUP");
            // Called only after toolbar and group are assigned, because refreshTitle reads both.
            refreshTitle();

            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null){
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }

            loader = new GroupMembersLoader(0);
            loader.owner = null;
            loader.bind(this, group, loadType, searchParams);
        } catch (Throwable t) {
            CrashReporter.instance.logError(t, true);
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(2131689484, menu);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        try {
            switch (item.getItemId()) {
                // Home finishes, then falls through to the id check and the superclass call.
                case android.R.id.home:
                    super.finish();
            }
            if (item.getItemId() == 2131363676) {
                showInputDialog();
            }
            return super.onOptionsItemSelected(item);
        } catch (Exception ex) {
            CrashReporter.instance.logError(ex, true);
            return true;
        }
    }

    @Override
    public final String onPreExecute(MainActivity mainActivity, int serverTask,
                               Object... args) {
        return null;
    }

    @Override
    public final void onPostExecute(MainActivity mainActivity, int serverTask,
                              ItemPayload itemPayload) {
    }

    public final void showInputDialog() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, 2132017570);

            LayoutInflater layoutInflater = getLayoutInflater();
            View textPicker = layoutInflater.inflate(2131558708, null);

            // Confirm gets a DialogConfirmListener with the inflated view and mode 2, and cancel
            // gets a DialogDismissListener with mode 4. The field starts with currentName.
            builder.setPositiveButton(AppUtils.getString(
                    2131952552),
                            new DialogConfirmListener(this, textPicker,
                            2))
                    .setNegativeButton(AppUtils.getString(
                            2131952460),
                            new DialogDismissListener(4));

            EditText edittext = textPicker.findViewById(2131363675);
            edittext.setText(currentName);

            builder.setView(textPicker);
            Dialog dialog = builder.create();
            // Skipped on a finishing activity, where showing a dialog can fail.
            if (!isFinishing())
                dialog.show();
        } catch (Throwable e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Sets the title to a localized label followed by the count in parentheses; for example, count
     * 12 appends " (12)". A loadType other than R or M sets nothing.
     */
    public final void setTitleWithCount(int count) {
        if ("R".equals(loadType)) {
            toolbar.setTitle(AppUtils.getString(
                    2131951970) + " (" + count + ")");
        } else if ("M".equals(loadType)) {
            toolbar.setTitle(AppUtils.getString(
                    2131951964) + " (" + count + ")");
        }
    }

    /**
     * Takes the count from the group's rank for R or its level for M, and 0 otherwise, then sets
     * the title. group must be non-null for R or M.
     */
    public final void refreshTitle() {
        int count = 0;
        if ("R".equals(loadType)) {
            count = group.getRank();
        } else if ("M".equals(loadType)) {
            count = group.getLevel();
        }
        setTitleWithCount(count);
    }
}
