/*
 * Lets the user pick an app theme from a two-column grid of the AppTheme.getThemes() entries,
 * shown through ThemeListAdapter. The themeChanged flag starts from the "themeChanged" string
 * extra and is read in finish(). When it is set, leaving this screen starts MainActivity again,
 * with "themeChanged" set to "true" on the new intent. The toolbar item handled in
 * onOptionsItemSelected calls this overridden finish(), so that path triggers the restart as well.
 */
package com.mobile.eris.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mobile.eris.R;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.theme.AppTheme;

public class ThemeActivity extends BaseActivity {
    /**
     * Within this file only the intent extra sets it, and only the exact string "true" counts; any
     * other value or a missing extra leaves it false.
     */
    public boolean themeChanged;

    @Override
    public final void finish() {
        // super.finish() runs first, so this screen is already finishing when MainActivity is
        // started.
        super.finish();
        if (this.themeChanged) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(67108864);
            intent.addFlags(268435456);
            intent.putExtra("themeChanged", "true");
            startActivity(intent);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_theme);
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            toolbar.setTitle(AppUtils.getStringById(R.string.change_theme));
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }
            this.themeChanged = "true".equals(getIntent().getStringExtra("themeChanged"));
            RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
            ThemeListAdapter adapter = new ThemeListAdapter(this, AppTheme.getThemes());
            // The grid uses two columns, so the themes fill the rows left to right, two per row.
            recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
            recyclerView.setAdapter(adapter);
        } catch (Throwable ex) {
            CrashReporter.instance.logError(ex, true);
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        try {
            if (item.getItemId() == 16908332) {
                finish();
            }
            return super.onOptionsItemSelected(item);
        } catch (Throwable ex) {
            CrashReporter.instance.logError(ex, true);
            return true;
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Passing 0 for both animations removes the transition when this screen is paused.
        overridePendingTransition(0, 0);
    }
}
