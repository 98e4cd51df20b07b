/*
 * Shows a list of profiles for the id passed in PROFILE_ID. The toolbar takes its title from a
 * string resource, and its up button closes the screen.
 */
package com.mobile.eris.activity;

import R.ProfileListLoader;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import com.mobile.eris.R;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.streaming.mux.TaskHandler;

public class OtherProfilesActivity extends BaseActivity {

    public Long profileId;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            setContentView(2131558453);

            TaskHandler handler = TaskHandler.getInstance();
            handler.getClass();

            Toolbar toolbar = findViewById(2131364195);

            Bundle extras = this.getIntent().getExtras();
            // Bundle.getLong returns 0 when the key is missing, so an absent id loads the list for
            // 0. If the intent has no extras at all, getExtras returns null and the call throws;
            // the error is logged and the list is never set up.
            this.profileId = extras.getLong("PROFILE_ID");

            int titleResId = 2131952857;
            String title = AppUtils.getString(titleResId);
            toolbar.setTitle(title);

            // The title is set before the toolbar becomes the action bar, and the action bar is
            // null-checked before the up button is enabled.
            this.setSupportActionBar(toolbar);
            ActionBar actionBar = this.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowHomeEnabled(true);
            }

            ProfileListLoader loader = new ProfileListLoader(2);
            loader.setupProfileList(this, this.profileId);
        } catch (Throwable t) {
            CrashReporter.instance.logError(t, true);
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        try {
            int id = item.getItemId();
            // android.R.id.home = 16908332
            if (id == android.R.id.home) {
                // The home button finishes the activity, yet the item still reaches the
                // superclass; if anything here throws, the item is reported as handled.
                this.finish();
            }
            return super.onOptionsItemSelected(item);
        } catch (Throwable t) {
            CrashReporter.instance.logError(t, true);
            return true;
        }
    }
}
