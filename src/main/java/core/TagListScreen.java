package core;

import android.view.View;
import android.widget.ScrollView;

import com.mobile.eris.R;
import com.mobile.eris.activity.DrawerBaseActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.profile.ProfileTags;

import app.deviceinfo.CrashReporter;
import app.streaming.mux.TaskHandler;

/**
 * The drawer's tag list page: every profile tag (ProfileTags), shown as the main screen's page
 * with the tags title. The one instance serves every opening of the page.
 */
public final class TagListScreen {
    public static final TagListScreen instance = new TagListScreen();

    private TagListScreen() {
    }

    public void show() {
        try {
            DrawerBaseActivity activity = (MainActivity) TaskHandler.getInstance().context;
            ProfileTags tags = ProfileTags.instance;
            View tagViews = tags.createTagViews(activity, tags.tags, false);
            ScrollView page = new ScrollView(activity);
            page.addView(tagViews);
            activity.showPage(page, R.string.tags_label);
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }
}
