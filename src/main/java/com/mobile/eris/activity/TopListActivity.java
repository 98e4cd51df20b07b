/*
 * Hosts a TopListPanel, which builds and fills the top-list view and manages an overlay on this
 * activity. onCreate first calls TaskHandler.finishActivity for this class, then reads the
 * optional PROFILE_ID, TOPLIST_TYPE and TOPLIST_PERIOD extras. It then builds the panel, reloads
 * its list and adds the panel's view to the layout container. Touch dispatch and back both check
 * whether layout_overlay is showing and, if it is, close it through the panel.
 */
package com.mobile.eris.activity;

import android.graphics.Point;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.mobile.eris.R;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.ViewHelper;
import app.streaming.mux.TaskHandler;
import R.TopListPanel;

public class TopListActivity extends BaseActivity {
    /**
     * Set in onCreate. dispatchTouchEvent and onBackPressed read it directly, so they depend on
     * onCreate having built the panel.
     */
    public TopListPanel presenter;

    @Override
    public final boolean dispatchTouchEvent(MotionEvent event) {
        try {
            TopListPanel panel = this.presenter;
            // Only a touch-down can close the overlay. The event still goes on to super
            // afterwards, so the same tap also reaches the views below.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                AppCompatActivity activity = panel.hostActivity;
                if (activity.findViewById(R.id.layout_overlay).getVisibility() == 0) {
                    Point pos = AppUtils.getLocationOnScreen((RelativeLayout) activity.findViewById(R.id.layout_overlay));
                    // A touch left of the overlay's screen position, or one above its top plus 80
                    // dp, hides the overlay. Example: the overlay is at (100, 300) and 80 dp
                    // converts to 160 px. A tap at (150, 400) is above 460 and hides it, while a
                    // tap at (150, 500) does not.
                    if (event.getRawX() >= pos.x) {
                        if (!(event.getRawY() >= AppUtils.dpToPx(activity, 80) + pos.y)) {
                            panel.hideOverlay();
                        }
                    } else {
                        panel.hideOverlay();
                    }
                }
            }
            return super.dispatchTouchEvent(event);
        } catch (Exception ex) {
            CrashReporter.instance.logError(ex, true);
            return false;
        }
    }

    @Override
    public final void onBackPressed() {
        // While the overlay shows, back only closes it; the next back leaves through super.
        if (this.presenter.hostActivity.findViewById(R.id.layout_overlay).getVisibility() == 0) {
            this.presenter.hideOverlay();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        try {
            // This call is made before super.onCreate and before any view of this instance exists.
            TaskHandler.getInstance().finishActivity(TopListActivity.class);
            super.onCreate(savedInstanceState);
            setContentView(R.layout.fragment_top_list);
            Long profileId = null;
            String topListType = null;
            String topListPeriod = null;
            if (getIntent().getExtras() != null) {
                profileId = Long.valueOf(getIntent().getExtras().getLong("PROFILE_ID"));
                topListType = getIntent().getExtras().getString("TOPLIST_TYPE");
                topListPeriod = getIntent().getExtras().getString("TOPLIST_PERIOD");
                // getLong returns 0 when PROFILE_ID is absent, so 0 is treated as no profile and
                // the panel receives null.
                if (profileId.longValue() == 0) {
                    profileId = null;
                }
            }
            TopListPanel panel = new TopListPanel(this, profileId, topListType, topListPeriod);
            this.presenter = panel;
            View panelView = panel.createView();
            // The panel's view is created before reloadList and is added to the container after
            // it.
            panel.reloadList();
            ViewHelper.addViewQuietly((RelativeLayout) findViewById(R.id.layout_container), panelView);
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
}
