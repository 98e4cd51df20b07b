/*
 * Shows the match list in its own screen with an up arrow. The fragment is built when the activity
 * is constructed and is given the shared MainActivity as its host. That cast requires
 * MainActivity's onCreate to have stored itself as the shared context first. onCreate sets the
 * toolbar and binds the matches, and choosing home finishes the screen.
 */
package com.mobile.eris.activity;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.streaming.mux.TaskHandler;
import app.ui2.MatchListFragment;

import com.mobile.eris.R;

public class MatchesActivity extends BaseActivity {
    public final MatchListFragment fragment;

    public MatchesActivity() {
        MatchListFragment matchListFragment = new MatchListFragment(1);
        MainActivity mainActivity = (MainActivity) TaskHandler.getInstance().context;
        matchListFragment.host = mainActivity;
        this.fragment = matchListFragment;
    }


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_matches);
            TaskHandler.getInstance().getClass();
            Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
            toolbar.setTitle(AppUtils.getString(R.string.matches));
            setSupportActionBar(toolbar);
            if(getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }
            this.fragment.bindMatches(this);
        } catch (Throwable th) {
            CrashReporter.instance.logError(th, true);
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        try {
            if (menuItem.getItemId() == android.R.id.home) {
                // The item still reaches super after finish. The catch returns true, so a failure
                // counts as handled.
                super.finish();
            }
            return super.onOptionsItemSelected(menuItem);
        } catch (Throwable th) {
            CrashReporter.instance.logError(th, true);
            return true;
        }
    }
}
