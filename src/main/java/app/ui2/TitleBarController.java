/*
 * Singleton that owns the main activity's app-bar views and a story header. A top container holds
 * the story bar; a banner container replaces the toolbar title with stacked avatars and a count
 * when the bar collapses. scheduleUpdate posts a LayoutUpdateTask to the UI thread, which calls
 * bindViews and rebuilds the header. The AppBarOffsetListener created with the instance then
 * toggles the banner on scroll. refreshBanner posts a ResetOffsetTask that calls applyOffset. The
 * view fields are null until bindViews runs.
 */
package app.ui2;

import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.AppBarLayout;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.custom.CustomTabLayout;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.ViewHelper;
import app.streaming.mux.TaskHandler;
import app.ui4.PrefsHolder;

import java.util.concurrent.CopyOnWriteArrayList;

public final class TitleBarController {
    public static TitleBarController instance;
    public MainActivity activity;
    public ViewGroup topContainer;
    public ViewGroup bannerContainer;
    public AppBarLayout appBar;
    public Toolbar toolbar;
    public CustomTabLayout tabs;
    /**
     * Created fresh by LayoutUpdateTask on each rebuild and null before that; AppBarOffsetListener
     * checks it before showing the banner.
     */
    public StoryFeedLoader session;
    public AppBarOffsetListener offsetListener;

    /**
     * Stories show only when some exist and the preference allows them; refreshBanner applies the
     * same test inline.
     */
    public static boolean isSessionActive() {
        return StoryManager.getInstance().hasStories() && PrefsHolder.getInstance().storyParams.showStoriesEnabled();
    }

    public static TitleBarController getInstance() {
        if (instance == null) {
            TitleBarController newInstance = new TitleBarController();
            // The listener is built once per instance, so the remove-then-add in LayoutUpdateTask
            // always deals with the same object.
            newInstance.offsetListener = new AppBarOffsetListener(newInstance);
            instance = newInstance;
        }
        return instance;
    }

    public void bindViews() {
        // Views are read from whichever activity TaskHandler currently holds, and each call
        // overwrites the previous references.
        activity = (MainActivity) TaskHandler.getInstance().context;
        topContainer = (ViewGroup) activity.findViewById(2131363882);
        bannerContainer = (ViewGroup) activity.findViewById(2131363889);
        toolbar = (Toolbar) activity.findViewById(2131363884);
        appBar = (AppBarLayout) activity.findViewById(2131362055);
        tabs = (CustomTabLayout) activity.findViewById(2131363883);
    }

    /**
     * Requires session to be set. Builds the banner from the cached groups and replaces whatever
     * bannerContainer held.
     */
    public void showCountBanner() {
        StoryFeedLoader session1 = session;
        MainActivity mainActivity = session1.mainActivity;
        int width = AppUtils.dpToPx(mainActivity, 34);
        int height = AppUtils.dpToPx(mainActivity, 34);
        int count = 0;

        RelativeLayout countBar = new RelativeLayout(mainActivity);
        countBar.setLayoutParams(new RelativeLayout.LayoutParams(-2, -2));
        // Up to three story avatars, each shifted by half a width over the previous one
        for (final StoryGroup group : (CopyOnWriteArrayList<StoryGroup>) StoryManager.getInstance().cache.groups) {
            // Groups without an author are skipped and do not count toward the three.
            if (group.author == null)
                continue;
            View groupView = mainActivity.getViewFromLayout(Integer.valueOf(2131558855), null);
            session1.bindStoryItem(groupView, group, false, true, null);
            groupView.findViewById(2131364719).setVisibility(View.GONE);

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
            // Avatars overlap by half a width: if 34 dp is 102 px, the left margins are 0, 51 and
            // 102.
            layoutParams.leftMargin = (count * width) / 2;
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            groupView.setLayoutParams(layoutParams);
            ((ViewGroup) mainActivity.findViewById(2131363889)).setOnClickListener(new AppBarExpandClickListener());

            ViewHelper.addViewQuietly(countBar, groupView);
            count++;
            if (count >= 3) {
                break;
            }
        }
        AppCompatActivity activity = session1.activity;
        // The count text starts after the last avatar plus 10 dp: three 102 px avatars with 10 dp
        // at 30 px give x = 102 + 102 + 30 = 234.
        int x = ((count - 1) * width) / 2 + width + AppUtils.dpToPx(activity, 10);
        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(-2, -2);
        layoutParams2.leftMargin = x;
        layoutParams2.addRule(RelativeLayout.CENTER_VERTICAL);

        int groupCount = StoryManager.getInstance().cache.groups.size();
        TextView countView = new TextView(activity);
        // The number covers every cached group, including those not drawn or without an author,
        // and a different string is used when it is above one.
        countView.setText(AppUtils.getString(groupCount > 1 ? 2131953324 : 2131953325, String.valueOf(groupCount)));
        countView.setTypeface(null, Typeface.BOLD);
        countView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0f);
        countView.setTextColor(activity.getResources().getColor(2131100816));
        countView.setLayoutParams(layoutParams2);
        ViewHelper.addViewQuietly(countBar, countView);
        // Old content is removed first, so repeated calls replace the banner instead of stacking
        // copies.
        bannerContainer.removeAllViews();
        ViewHelper.addViewQuietly(bannerContainer, countBar);
    }

    public void applyOffset(AppBarLayout.Behavior behavior, int offset) {
        try {
            // -1 collapses the app bar by the height of the top container
            if (offset == -1) {
                // For example, a top container measuring 180 px gives an offset of -180.
                topContainer.measure(0, 0);
                offset = topContainer.getMeasuredHeight() * -1;
            }
            behavior.setTopAndBottomOffset(offset);
            // The listener is called directly, so the banner follows the new offset without
            // waiting for a scroll.
            this.offsetListener.onOffsetChanged(this.appBar, offset);
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    public void refreshBanner() {
        try {
            if (StoryManager.getInstance().hasStories() && PrefsHolder.getInstance().storyParams.showStoriesEnabled()) {
                // Views are rebound before posting, because ResetOffsetTask reads appBar and
                // applyOffset reads topContainer.
                bindViews();
                appBar.post(new ResetOffsetTask(this));
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Any thread may call this, because the update is run on the UI thread. animate becomes
     * LayoutUpdateTask.animate.
     */
    public void scheduleUpdate(boolean animate) {
        ((MainActivity) TaskHandler.getInstance().context).runOnUiThread(new LayoutUpdateTask(this, animate));
    }
}
