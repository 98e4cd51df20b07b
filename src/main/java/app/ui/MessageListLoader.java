package app.ui;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.mobile.eris.activity.ChatActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.model.ItemPayload;
import com.mobile.eris.model.Post;
import com.mobile.eris.model.TimedRecord;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.gifts.GiftItemClickListener;
import app.net2.ResultListener;
import app.storage.ImageLoader;
import app.streaming.mux.TaskHandler;
import app.ui4.GridPager;

/**
 * Loads one tab of the message pages (TabPagerAdapter, GridFragment) into its grid. Tabs 0, 1, 2,
 * 5 and TAB_PEOPLE list conversations (Post rows), TAB_GROUPS lists users (TimedRecord rows).
 * Request 2 loads a page of the tab, 20 and 33 act on the selected rows (MultiSelectController)
 * and reload the first page.
 */
public final class MessageListLoader extends GridPager implements ResultListener {
    // The tab numbers are the server's tab types too. TabPagerAdapter swaps them to 3 and 4 for
    // the com.mobile.android.eris package, whose tab list has no private notice tab.
    public static int TAB_PEOPLE = 3;
    public static int TAB_GROUPS = 4;
    // Dated messages: a tab of the message list layout that this pager set shows no page for.
    public static final int TAB_DATED = 6;

    public final int tabType;

    public MessageListLoader(GridView gridView, int tabType) {
        this.gridView = gridView;
        this.tabType = tabType;
    }

    /**
     * The row that was tapped shows as selected until the posted ViewRunnable clears it.
     */
    public static void clearSelection(View view) {
        view.setSelected(false);
        view.setPressed(false);
    }

    /**
     * Creates the adapter and attaches it on the first call; every call starts paging again.
     */
    public final void prepare() {
        if (this.adapter == null) {
            MainActivity activity = (MainActivity) TaskHandler.getInstance().context;
            ContactListAdapter listAdapter = new ContactListAdapter((Object[]) null, activity);
            listAdapter.viewType = this.tabType;
            this.adapter = listAdapter;
            this.gridView.setOnItemClickListener(new GiftItemClickListener(this, activity, 4));
            attachTo(this.gridView);
        }
        resetPaging();
    }

    @Override
    public final void loadPage(int pageNumber) {
        this.pageNumber = pageNumber;
        // The third argument is false only for the first page.
        ((ImageLoader) MainActivity.appState.activityRef).execute(this, 2, this.pageNumber > 0);
    }

    /**
     * Opens the chat of the conversation's partner. The row stays selected for a moment first.
     */
    public final void handleItemClick(Object item, View view, boolean animate) {
        try {
            if (!(item instanceof Post)) {
                return;
            }
            Post post = (Post) item;
            MainActivity activity = (MainActivity) TaskHandler.getInstance().context;
            if (view != null && animate) {
                view.setSelected(true);
                view.postDelayed(new ViewRunnable(this, view, 0), 300L);
            }
            Intent intent = new Intent(activity.getApplicationContext(), ChatActivity.class);
            intent.putExtra("PROFILE_ID", post.getOwner().getId());
            intent.putExtra("SOURCE", "CONTACT");
            activity.startActivity(intent);
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    @Override
    public final String onPreExecute(MainActivity activity, int task, Object... params) {
        if (task == 2) {
            return "/rest/message/conversations?tabType=" + this.tabType + "&" + buildPageQuery();
        }
        // 20 and 33 use their routes, with the ids as params[0].
        return null;
    }

    @Override
    public final void onPostExecute(MainActivity activity, int task, ItemPayload result) {
        try {
            if (!result.isEnabled()) {
                return;
            }
            if (task == 2) {
                // Only a later page appends; page 0 replaces the rows and is cached under the
                // tab's key, the one GridFragment reloads from.
                boolean append = this.pageNumber > 0;
                Object[] items;
                if (this.tabType == TAB_GROUPS) {
                    TimedRecord[] users = app.json.AppUtils.parseRelationArray(result.getExtras());
                    items = users;
                } else {
                    Post[] posts = app.json.AppUtils.parseConversationArray(result.getExtras());
                    AppUtils.prepareItems(posts, true);
                    items = posts;
                }
                this.adapter.addItems(items, append);
                this.adapter.notifyDataSetChanged();
                loadRecords((com.mobile.eris.model.BaseModel[]) items, this.tabType == TAB_PEOPLE ? "friendlist" : "msglist", String.valueOf(this.tabType));
            } else if (task == 20 || task == 33) {
                loadPage(0);
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }
}
