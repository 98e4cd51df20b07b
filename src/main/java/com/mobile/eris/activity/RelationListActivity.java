/*
 * Lists one of three relation types, given by load type 0, 1 or 2, for a profile, with the item
 * count in the toolbar title. On close it writes the current count back to the limit settings of
 * the signed-in user (source "U") or of the open profile (source "P"), then refreshes that user's
 * profile view. onCreate first finishes any earlier instance. It then reads the PROFILE_ID,
 * LOAD_TYPE, DATA and source extras and hands loading to a RelationListLoader. MatchListFragment's
 * pending task is passed only when source is "S".
 */
package com.mobile.eris.activity;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.mobile.eris.R;
import com.mobile.eris.model.LimitSettings;
import com.mobile.eris.profile.RelationListLoader;

import app.streaming.mux.TaskHandler;
import app.ui2.MatchListFragment;
import app.ui2.CallbackWrapper;
import app.ui4.ActivityTracker;
import app.ui4.AppSession;
import app.util2.StringMathUtils;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;

import java.util.ArrayList;

public class RelationListActivity extends BaseActivity {
  public static final int DEFAULT_LOAD_TYPE = 0;

  public int loadType;
  public AlertDialog dialog;
  /**
   * Starts from the DATA extra, is lowered through decrementCount without going below 0, and is
   * written back in finish.
   */
  public int count;
  public Long profileId;
  public String label;
  public String source;
  public MainActivity mainActivity = null;
  /**
   * When true, finish closes the screen without writing the count back.
   */
  public boolean skipUpdate;
  public RelationListLoader relationLoader;
  public Toolbar toolbar;
  // The search word typed in the search dialog (SearchTextWatcher), sent by its search button.
  public String searchText;

  @Override
  public final void finish() {
    try {
      LimitSettings host = null;
      if (!skipUpdate) {
        if ("U".equals(source)) {
          host = AppSession.instance.currentUser.getHost();
        } else if ("P".equals(source)) {
          ProfileActivity profileState = (ProfileActivity)ActivityTracker.findActivity(ProfileActivity.class);
          if (profileState != null) {
            host = profileState.profileManager.person.getHost();
          }
        }

        if (host != null) {
          // Load type 0 updates limit C, 1 updates limit B and 2 updates limit A. Any other type
          // writes nothing, but the view below is still refreshed.
          if (loadType == 0) {
            host.setLimitC(count);
          } else if (loadType == 1) {
            host.setLimitB(count);
          } else if (loadType == 2) {
            host.setLimitA(count);
          }

          if ("U".equals(source)) {
            mainActivity.setupProfileView();
          } else if ("P".equals(source)) {
            BaseActivity profileAct =
                ActivityTracker.findActivity(ProfileActivity.class);
            if (profileAct != null) {
              ((ProfileActivity)profileAct).profileManager.updateCounterView();
            }
          }
        }
      }

    } catch (Exception exception) {
      CrashReporter.instance.logError(exception, true);
    }

    // The screen always closes, even when writing the count back failed.
    super.finish();
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    try {
      try {
        // Only one list is kept open: the earlier instance is finished here, and its overridden
        // finish writes its own count back first.
        BaseActivity existingState = ActivityTracker.findActivity(RelationListActivity.class);
        if (existingState != null) {
          existingState.finish();
        }
      } catch (Exception exception) {
        CrashReporter.instance.logError(exception, false);
      }
      super.onCreate(savedInstanceState);
      setContentView(2131558462);

      mainActivity = (MainActivity)TaskHandler.getInstance().context;
      toolbar = (Toolbar)findViewById(R.id.alignmentInCompactMode);
      // Missing extras throw here, and the error is caught and reported at the end of onCreate.
      profileId = getIntent().getExtras().getLong("PROFILE_ID");
      loadType = getIntent().getExtras().getInt("LOAD_TYPE");
      count = getIntent().getExtras().getInt("DATA");
      source = getIntent().getExtras().getString("source");

      // The title is set only after the toolbar is found, because updateTitle writes into it.
      updateTitle();
      setSupportActionBar(toolbar);
      if (getSupportActionBar() != null) {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
      }

      relationLoader = new RelationListLoader();
      relationLoader.selectedIds = new ArrayList<>();

      CallbackWrapper matchTask = null;
      if ("S".equals(source)) {
        matchTask = MatchListFragment.pendingTask;
      }
      relationLoader.init(this, profileId, loadType, matchTask);
      findViewById(R.id.title_label).setOnClickListener(new RelationClickListener(this, 0));
    } catch (Throwable exception) {
      CrashReporter.instance.logError(exception, true);
    }
  }

  @Override
  public final boolean onOptionsItemSelected(MenuItem item) {
    try {
      if (item.getItemId() == android.R.id.home) {
        finish();
      }
      return super.onOptionsItemSelected(item);
    } catch (Throwable exception) {
      CrashReporter.instance.logError(exception, true);
    }
    // Reached only when handling the item threw.
    return true;
  }

  public final void updateTitle() {
    // An unknown load type gives an empty label, so the title then holds only the bracketed count.
    String s =
        loadType == 0   ? AppUtils.getString(this, 2131953064)
        : loadType == 1 ? AppUtils.getString(this, 2131953062)
        : loadType == 2 ? AppUtils.getString(this, 2131953061)
                        : "";
    String title = StringMathUtils.appendIntAndString(StringMathUtils.newBuilderPair(s, " ("), ")", count);
    toolbar.setTitle(title);
  }

  /**
   * Only zero or negative deltas are applied, and any positive delta is ignored. Example: with
   * count 3 and delta -5 the count reaches -2 and is clamped to 0, and the title is then redrawn.
   */
  public final void decrementCount(int delta) {
    if (delta > 0) {
      return;
    }
    count += delta;
    if (count < 0) {
      count = 0;
    }
    updateTitle();
  }
}
