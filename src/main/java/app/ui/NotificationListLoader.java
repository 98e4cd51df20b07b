package app.ui;

import android.widget.GridView;

import com.mobile.eris.R;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.model.ItemPayload;
import com.mobile.eris.model.Post;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.gifts.GiftItemClickListener;
import app.net2.ResultListener;
import app.storage.ImageLoader;
import app.streaming.mux.TaskHandler;
import app.ui4.ActivityTracker;
import app.ui4.GridPager;

/**
 * The message list page of the drawer: the conversations that wrote to the user, as Post rows.
 * A tap opens the writer's profile (GiftItemClickListener), a selection is deleted with request 23
 * (MultiSelectController). Request 22 loads a page.
 */
public final class NotificationListLoader extends GridPager implements ResultListener {

    public final void setupNotificationList(ImageLoader imageLoader) {
        try {
            MainActivity activity = (MainActivity) TaskHandler.getInstance().context;
            GridView grid = (GridView) ActivityTracker.getTopActivity()
                    .getViewFromLayout(Integer.valueOf(R.layout.feed_fragment), Integer.valueOf(R.id.feed_fragment_list));
            ContactListAdapter listAdapter = new ContactListAdapter((Object[]) null, activity);
            // Conversation rows, as on the first message tab.
            listAdapter.viewType = 0;
            adapter = listAdapter;
            grid.setOnItemClickListener(new GiftItemClickListener(this, activity, 5));
            activity.showPage(grid, R.string.messages_all);
            attachTo(grid);
            loadPage(0);
            reloadFirstPage("notificationlist", "0", null);
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    @Override
    public final void loadPage(int pageNumber) {
        this.pageNumber = pageNumber;
        // The third argument is false only for the first page.
        ((ImageLoader) MainActivity.appState.activityRef).execute(this, 22, this.pageNumber > 0);
    }

    @Override
    public final String onPreExecute(MainActivity activity, int task, Object... params) {
        if (task == 22) {
            return "/rest/message/notifications?" + buildPageQuery();
        }
        // 23 uses its route, with the post ids as params[0].
        return null;
    }

    @Override
    public final void onPostExecute(MainActivity activity, int task, ItemPayload result) {
        try {
            if (!result.isEnabled()) {
                return;
            }
            if (task == 22) {
                boolean append = this.pageNumber > 0;
                Post[] posts = app.json.AppUtils.parseConversationArray(result.getExtras());
                AppUtils.prepareItems(posts, true);
                this.adapter.addItems(posts, append);
                this.adapter.notifyDataSetChanged();
                loadRecords(posts, "notificationlist", "0");
            } else if (task == 23) {
                loadPage(0);
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }
}
