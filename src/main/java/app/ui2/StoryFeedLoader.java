/*
 * Drives four story screens, chosen by viewMode: a posted-stories grid (1), a single-row story
 * strip (2), a tabbed reactions list for one post (3) and the main story bar (4). loadPage sends
 * requests through the shared service. onPreExecute builds each request path from profileId,
 * storyPostId, postType and viewerName, and onPostExecute fills the adapter inherited from
 * GridPager. Deleting a reaction lowers the counts on the TabCountBinder model and removes that
 * reaction from the adapter. Story lists from createFeedView, from request 123 and from the story
 * bar cache also go to refreshPostedFlags. It records in preferences whether the current user has
 * posted a story and whether one is active.
 */
package app.ui2;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.ViewHelper;
import app.media2.ClickHandler;
import app.media2.ClickHandler2;
import app.net2.ResultListener;
import app.streaming.mux.TaskHandler;
import app.ui.ItemClickHandler;
import app.ui.MultiTextWatcher;
import app.ui4.ActivityTracker;
import app.ui4.AdAwareAdapter;
import app.ui4.AppSession;
import app.ui4.GridPager;
import app.ui4.PrefsHolder;
import app.ui4.StorySettings;
import app.util2.StringMathUtils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.tabs.TabLayout;
import com.mobile.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.activity.ProfileActivity;
import com.mobile.eris.activity.StoryActivity;
import com.mobile.eris.custom.CacheKeyGlideUrl;
import com.mobile.eris.custom.circleprogress.CircleProgressView;
import com.mobile.eris.model.ItemPayload;
import com.mobile.eris.model.ItemRecord;
import com.mobile.eris.model.Order;
import com.mobile.eris.model.OrderSummary;
import com.mobile.eris.model.SlotRecord;

import app.callback.ActionCallback;
import app.callback.ImageLoadListener;
import app.callback.ImageLoader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.CopyOnWriteArrayList;

public final class StoryFeedLoader extends GridPager implements ResultListener {
    /**
     * Inflates layouts, hosts the Glide loads and shows messages. It can differ from mainActivity,
     * which is always taken from TaskHandler.
     */
    public final BaseActivity activity;
    public Long profileId;
    /**
     * Reset to 0 each time refreshStoryBar runs.
     */
    public int selectedIndex;
    public ItemRecord[] stories;
    /**
     * Story list read by onStoryDeleted, which removes a deleted story from its items.
     */
    public Order storyCollection;
    public Long storyPostId;
    /**
     * Cancelled when createStoryView opens the reactions view.
     */
    public Timer refreshTimer;
    /**
     * The shown code only ever moves these two flags from false to true. Once a flag is set,
     * markPostedFlags stops writing that preference and refreshPostedFlags stops reading it.
     */
    public boolean hasPostedStory;
    public boolean hasActivePostedStory;
    /**
     * Created by createStoryView. While it is null, onPostExecute skips all of the reaction-delete
     * bookkeeping.
     */
    public TabCountBinder tabsBinder;
    /**
     * 1 is the posted-stories grid, 2 the one-row strip, 3 the reactions list and 4 the main story
     * bar. The value picks the request in loadPage and decides which modes onStoryDeleted handles.
     */
    public int viewMode;
    /**
     * Optional name filter for request 126, URL-encoded into the path. It is cleared on every tab
     * change and whenever createStoryView runs.
     */
    public String viewerName;
    /**
     * Reaction type sent as the type parameter of request 126.
     */
    public int postType;
    public final MainActivity mainActivity;

    public StoryFeedLoader(BaseActivity activity) {
        this.activity = activity;
        // The task context must be a MainActivity, or this cast throws.
        this.mainActivity = (MainActivity) TaskHandler.getInstance().context;
    }

    @Override // app.ui4.GridPager
    public final void loadPage(int pageNumber) {
        // Stores the page first, so the page query in onPreExecute and the loadMore decision in
        // onPostExecute both see the same number. The result comes back through this listener.
        this.pageNumber = pageNumber;
        // Mode 3 asks for request 126 with the reaction type; every other mode asks for request
        // 123, the stories of profileId. The boolean argument is true for every page after the
        // first.
        if (this.viewMode == 3) {
            ((app.storage.ImageLoader) MainActivity.appState.service).execute(this, 126, this.pageNumber > 0, this.postType);
        } else {
            ((app.storage.ImageLoader) MainActivity.appState.service).execute(this, 123, this.pageNumber > 0);
        }
    }

    public final void applyTabSelection(View root, TabLayout.Tab selectedTab) {
        try {
            // Clearing the name filter first means a search typed under one tab is not sent with
            // another tab's request.
            this.viewerName = null;
            // tab positions map to the reaction types 0, 2 and 1
            if (selectedTab.getPosition() == 0) {
                this.postType = 0;
            } else if (selectedTab.getPosition() == 1) {
                this.postType = 2;
            } else if (selectedTab.getPosition() == 2) {
                this.postType = 1;
            }
            // Restarts at page 0, so onPostExecute passes false as loadMore for the newly chosen
            // type.
            loadPage(0);
            ViewGroup searchBar = (ViewGroup) root.findViewById(R.id.viewer_search_layout);
            // Only tab 1, which maps to postType 2, shows the viewer search bar. Its button
            // listener is attached again on each such selection, with the current input field.
            if (this.postType == 2) {
                EditText searchInput = (EditText) root.findViewById(R.id.viewer_search_input);
                root.findViewById(R.id.viewer_search_btn).setOnClickListener(new StoryInputClickListener(this, searchInput));
                searchBar.setVisibility(View.VISIBLE);
            } else {
                searchBar.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            // Errors are logged, not rethrown, so a failed lookup leaves the tab change partly
            // applied instead of breaking the caller.
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Fills one story cell: a marquee label, the add-story icon for the user's own entry, and the
     * author avatar loaded with Glide. The cell is set invisible here. The avatar result goes to
     * ImageLoadCallback together with the cell, the ring view, the group and the optional
     * ActionCallback.
     */
    public final void bindStoryItem(View view, StoryGroup storyGroup, boolean isMyStory, boolean isSimpleFlatten, ActionCallback actionCallback) {
        ImageView imageView = (ImageView) view.findViewById(R.id.iv_image);
        TextView textView = (TextView) view.findViewById(R.id.tv_owner);
        ImageView addStoryIcon = (ImageView) view.findViewById(R.id.iv_addstory);
        CircleProgressView progressView = (CircleProgressView) view.findViewById(R.id.story_ring_view);
        // A TextView only runs its marquee when it is selected and single-line, so these three
        // calls belong together.
        textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        textView.setSelected(true);
        textView.setSingleLine(true);
        view.setVisibility(View.INVISIBLE);
        ImageLoader loader = ImageLoader.getInstance();
        // The avatar URL asks for a small, circular image of the group's author.
        String buildUrl = loader.buildUrl(storyGroup.author.toOrder(), "smallImage=true&circle=true");
        ImageLoader loader2 = ImageLoader.getInstance();
        ImageLoadCallback callback = new ImageLoadCallback(this, imageView, view, isMyStory, isSimpleFlatten, progressView, storyGroup, actionCallback);
        BaseActivity activity = this.activity;
        // If the context is no longer alive, no load starts and nothing here makes the cell
        // visible.
        if (loader2.isContextAlive(activity)) {
            boolean isCacheable = (buildUrl.startsWith("/") || buildUrl.startsWith("file://")) ? false : true;
            RequestBuilder<Bitmap> builder = Glide.with((Context) activity).asBitmap();
            if (isCacheable) {
                builder = builder.load(new CacheKeyGlideUrl(buildUrl, null)).apply((RequestOptions) loader2.autoCacheOptions);
            } else {
                builder = builder.load(buildUrl).apply((RequestOptions) loader2.noCacheOptions);
            }
            // submit() has no target view, so the bitmap reaches the cell only through this
            // listener and its callback.
            builder.listener(new ImageLoadListener(0, callback));
            builder.submit();
        }
        // The user's own entry shows the add-story text and icon; every other entry shows the
        // author's name.
        if (isMyStory) {
            textView.setText(AppUtils.getString(R.string.add_story));
            addStoryIcon.setVisibility(View.VISIBLE);
        } else {
            textView.setText(storyGroup.author.getName());
            addStoryIcon.setVisibility(View.GONE);
        }
        ViewHelper.applyTextOptions(textView);
    }

    /**
     * Builds the view for mode 1 or 2 and returns its root, or returns null if anything throws.
     * Passing a null list means the stories have to be fetched.
     */
    public final View createFeedView(Long profileId, int mode, List<ItemRecord> stories) {
        BaseActivity activity = this.activity;
        try {
            this.stories = null;
            // True only when no list was passed. Only then is the top bar title set and page 0
            // requested.
            boolean showDummy = stories == null;
            this.viewMode = mode;
            this.profileId = profileId;
            // A new adapter on each call, built for the current mode.
            this.adapter = new FeedAdapter(this.activity, this, mode);
            View root = null;
            if (mode == 1) {
                root = activity.getViewFromLayout(Integer.valueOf(R.layout.top_bar_left_back), null);
                if (showDummy) {
                    ((MainActivity) TaskHandler.getInstance().context).setTopBarTitle(root, R.string.str_posted_stories);
                }
            }
            if (mode == 2) {
                root = activity.getViewFromLayout(Integer.valueOf(R.layout.top_bar_center_back), null);
            }
            GridView gridView = (GridView) root.findViewById(R.id.gridview);
            // Item clicks go to ItemClickHandler with code 4, the same code the reactions view
            // uses.
            gridView.setOnItemClickListener(new ItemClickHandler(this, 4));
            attachTo(gridView);
            if (mode == 1) {
                // Without a list, page 0 is fetched by request 123 and filled in by onPostExecute.
                // With a list, its items are shown at once.
                if (showDummy) {
                    loadPage(0);
                } else {
                    this.adapter.addItems(stories.toArray(), false);
                    this.adapter.notifyDataSetChanged();
                }
            } else {
                // Mode 2 puts every story in one row: one column per story, and a width of
                // itemWidth plus 2dp for each story. For example, itemWidth 100px, 2dp = 4px and 5
                // stories give 520px. This branch needs a non-null list.
                gridView.setNumColumns(stories.size());
                int spacing = AppUtils.dpToPx(activity, 2);
                ViewGroup.LayoutParams layoutParams = gridView.getLayoutParams();
                FeedAdapter adapter = (FeedAdapter) this.adapter;
                int width = (adapter.itemWidth * stories.size()) + (spacing * stories.size());
                layoutParams.width = width;
                // The params were changed in place; setting them again makes the grid lay out at
                // the new width.
                gridView.setLayoutParams(gridView.getLayoutParams());
                this.adapter.addItems(stories.toArray(), false);
                this.adapter.notifyDataSetChanged();
            }
            // Lists fetched later update the posted flags in onPostExecute instead.
            if (stories != null) {
                refreshPostedFlags(stories);
            }
            this.adapter.notifyDataSetChanged();
            return root;
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
            return null;
        }
    }

    /**
     * Handles the three requests built in onPreExecute: 123 returns a story list, 126 a reaction
     * list, and 128 deletes one reaction. Payloads that are not enabled are ignored.
     */
    @Override // app.net2.ResultListener
    public final void onPostExecute(MainActivity mainActivity, int requestCode, ItemPayload itemPayload) {
        if ((requestCode == 123 || requestCode == 126) && itemPayload.isEnabled()) {
            // False for page 0 and true after that; passed to addItems with the parsed items.
            boolean loadMore = pageNumber > 0;
            if (requestCode == 123) {
                ItemRecord[] items = app.json.AppUtils.parseStoryArray(itemPayload.getExtras());
                this.adapter.addItems(items, loadMore);
                this.adapter.notifyDataSetChanged();
                // Only story lists are checked for the user's own posts; reaction lists are not.
                refreshPostedFlags(items);
            } else if (requestCode == 126) {
                SlotRecord[] items = app.json.AppUtils.parseStoryReactionArray(itemPayload.getExtras());
                this.adapter.addItems(items, loadMore);
                this.adapter.notifyDataSetChanged();
            }
        } else if (requestCode == 128) {
            if (itemPayload.isEnabled()) {
                // The first payload item is taken as the removed reaction and compared with the
                // adapter items below.
                SlotRecord slotRecord = (SlotRecord) itemPayload.getItems()[0];
                try {
                    TabCountBinder tabCounts = this.tabsBinder;
                    // Outside the reactions view there is no binder, so none of the steps below
                    // run, including removal from the adapter.
                    if (tabCounts != null) {
                        ItemRecord record = tabCounts.model;
                        // Each counter drops by one and is clamped at zero. count (tab 1) drops
                        // only if the reaction has a tag, weight (tab 2) only if it has a label,
                        // and length (tab 0) always drops. For example, length 5, count 2 and
                        // weight 3 with a tagged, unlabelled reaction become 4, 1 and 3.
                        if (!AppUtils.isEmpty(slotRecord.getTag())) {
                            record.setCount(record.getCount() - 1);
                            if (record.getCount() < 0) {
                                record.setCount(0);
                            }
                        }
                        if (!AppUtils.isEmpty(slotRecord.getLabel())) {
                            record.setWeight(record.getWeight() - 1);
                            if (record.getWeight() < 0) {
                                record.setWeight(0);
                            }
                        }
                        record.setLength(record.getLength() - 1);
                        if (record.getLength() < 0) {
                            record.setLength(0);
                        }
                        // Writes the new numbers into the three tab titles.
                        this.tabsBinder.updateTabCounts(record);
                        if (this.adapter.getCount() > 0) {
                            // Copies every item that is not equal to the deleted reaction into an
                            // array one shorter than the adapter. The count guard keeps writes
                            // inside that size.
                            Object[] newItems = new Object[this.adapter.getCount() - 1];
                            Object[] items = this.adapter.items;
                            int count = 0;
                            int length = items.length;
                            int index = 0;
                            while (index < length) {
                                Object item = items[index];
                                if (!item.equals(slotRecord) && count < newItems.length) {
                                    newItems[count] = item;
                                    count++;
                                }
                                index++;
                            }
                            this.adapter.setItems(newItems);
                            this.adapter.notifyDataSetChanged();
                        }
                        // A StoryActivity host is also handed the removed reaction through
                        // removeViewer.
                        if (this.activity instanceof StoryActivity) {
                            ((StoryActivity) this.activity).removeViewer(slotRecord);
                        }
                    }
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
            }
        }
    }

    /**
     * Returns the request path for a request code, or null for any code other than 123, 126 and
     * 128.
     */
    @Override // app.net2.ResultListener
    public final String onPreExecute(MainActivity mainActivity, int requestCode, Object... params) {
        if (requestCode == 123) {
            StringBuilder builder = new StringBuilder();
            // appendFormatted combines the resource string with the query prefix. The profile id
            // and the shared page query follow, so profileId 42 gives "?profileId=42&" followed by
            // buildPageQuery().
            com.huawei.hms.activity.StringFormatter.appendFormatted(R.string.app2_story_post_by_profileid, new Object[0], builder, "?profileId=");
            return builder.append(this.profileId).append("&").append(buildPageQuery()).toString();
        } else if (requestCode == 126) {
            StringBuilder builder = new StringBuilder();
            com.huawei.hms.activity.StringFormatter.appendFormatted(R.string.app2_story_reactions_by_postid, new Object[0], builder, "?storyPostId=");
            // storyPostId comes from createStoryView and postType from the selected tab. A
            // viewerName of "ab c" appends "&viewerName=ab%20c".
            String path = builder.append(this.storyPostId).append("&type=").append(this.postType).append("&").append(buildPageQuery()).toString();
            if (!AppUtils.isEmpty(this.viewerName)) {
                path = StringMathUtils.newBuilderPair(path, "&viewerName=").append(Uri.encode(this.viewerName)).toString();
            }
            return path;
        } else if (requestCode != 128) {
            return null;
        } else {
            // params[0] must be the SlotRecord being deleted. Its parent id is sent as the story
            // post and its own id as the view entry.
            SlotRecord slotRecord = (SlotRecord) params[0];
            return AppUtils.getString(R.string.app2_story_reaction_delete) + "?storyPostId=" + slotRecord.getParentId() + "&storyViewId=" + slotRecord.getId();
        }
    }

    /**
     * Sets up the reactions view (mode 3) for one story post and returns its root, or null on
     * error. The tab titles show the post's counts, and the tab matching postType is selected and
     * loaded.
     */
    public final View createStoryView(int postType, ItemRecord storyPost, Long profileId) {
        BaseActivity activity = this.activity;
        try {
            // Clears what the previous story left behind: the name filter and any running timer.
            this.viewerName = null;
            if (this.refreshTimer != null) {
                this.refreshTimer.cancel();
            }
            this.profileId = profileId;
            this.postType = postType;
            this.storyPostId = storyPost.getId();
            this.viewMode = 3;
            this.adapter = new FeedAdapter(this.activity, this, this.viewMode);
            View root = activity.getViewFromLayout(Integer.valueOf(R.layout.top_bar_fullscreen), null);
            GridView gridView = (GridView) root.findViewById(R.id.gridview);
            // -1 is MATCH_PARENT, so both the grid and the root fill the available space.
            gridView.getLayoutParams().width = -1;
            gridView.getLayoutParams().height = -1;
            gridView.setLayoutParams(gridView.getLayoutParams());
            root.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
            gridView.setOnItemClickListener(new ItemClickHandler(this, 4));
            attachTo(gridView);
            ViewGroup searchLayout = (ViewGroup) root.findViewById(R.id.fs_layout);
            EditText searchInput = (EditText) root.findViewById(R.id.fs_input);
            View sendButton = root.findViewById(R.id.fs_send_btn);
            View backButton = root.findViewById(R.id.fs_back_btn);
            TabLayout tabs = (TabLayout) root.findViewById(R.id.tabHost);
            // The listener is added before any selection, so later tab taps reload the list and
            // hide the keyboard.
            tabs.addOnTabSelectedListener(new TabKeyboardListener(this, root, searchInput));
            // The binder keeps storyPost as its model, and reaction deletions in onPostExecute
            // decrement that same object.
            this.tabsBinder = new TabCountBinder(tabs, storyPost);
            this.tabsBinder.updateTabCounts(storyPost);
            // The reverse of the mapping in applyTabSelection: postType 2 opens tab 1, postType 1
            // opens tab 2, and any other value opens tab 0.
            int tabIndex = 0;
            if (this.postType == 2) {
                tabIndex = 1;
            } else if (this.postType == 1) {
                tabIndex = 2;
            }
            TabLayout.Tab selectedTab = tabs.getTabAt(tabIndex);
            tabs.selectTab(selectedTab);
            // Called directly because selecting a tab that is already selected does not reach
            // onTabSelected. This makes sure the first load and the search bar state always
            // happen.
            applyTabSelection(root, selectedTab);
            // Taps on the search area go to ClickHandler with code 15. Focus changes go to
            // SearchFocusListener along with the send and back buttons.
            searchLayout.setOnClickListener(new ClickHandler(this, searchInput, 15));
            searchInput.setOnFocusChangeListener(new SearchFocusListener(this, sendButton, backButton, searchInput));
            searchInput.addTextChangedListener(new MultiTextWatcher(searchInput, 1, this));
            return root;
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
            return null;
        }
    }

    /**
     * Synchronized so that overlapping calls cannot interleave their edits to the bar. Rebuilds
     * the main story bar from StoryManager's cache. Row child 0 is the user's add-story cell,
     * followed by one cell per cached group in cache order.
     */
    public final synchronized void refreshStoryBar() {
        try {
            this.viewMode = 4;
            ViewGroup storyBarRoot = (ViewGroup) this.mainActivity.findViewById(R.id.topContainer);
            int itemWidth = AppUtils.dpToPx(this.mainActivity, 55);
            int itemHeight = AppUtils.dpToPx(this.mainActivity, 65);
            ViewGroup storyRow = null;
            // First call only: builds the bar parent and an add-story cell for the current user,
            // with an empty story list. The container is hidden at this point.
            if (storyBarRoot.getChildCount() == 0) {
                storyBarRoot.setVisibility(View.GONE);
                View storyViewParent = this.mainActivity.getViewFromLayout(Integer.valueOf(R.layout.story_bar_parent), null);
                View storyView = this.mainActivity.getViewFromLayout(Integer.valueOf(R.layout.story_view), null);
                StoryManager.getInstance();
                OrderSummary author = new OrderSummary(AppSession.instance.currentUser);
                StoryGroup storyGroup = new StoryGroup();
                storyGroup.author = author;
                storyGroup.stories = new CopyOnWriteArrayList<>();
                // The add-story cell gets no tag, so the author matching below never picks it.
                bindStoryItem(storyView, storyGroup, true, false, null);
                storyView.setLayoutParams(new LinearLayout.LayoutParams(itemWidth, itemHeight));
                storyView.setOnClickListener(new ClickHandler2(this, 6));
                storyRow = (ViewGroup) storyViewParent.findViewById(R.id.fragment_storybar_row);
                ViewHelper.addViewQuietly(storyRow, storyView);
                storyViewParent.setLayoutParams(new ViewGroup.LayoutParams(AppUtils.getScreenSize(this.activity).x, -2));
                ViewHelper.addViewQuietly(storyBarRoot, storyViewParent);
            } else {
                // Later calls reuse the row inside the container's first child.
                storyRow = (ViewGroup) storyBarRoot.getChildAt(0).findViewById(R.id.fragment_storybar_row);
            }
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(itemWidth, itemHeight);
            layoutParams.leftMargin = AppUtils.dpToPx(this.mainActivity, 8);
            View storyItem = null;
            this.selectedIndex = 0;
            if (StoryManager.getInstance().hasStories()) {
                // For each cached group, an existing cell with the same author user id is removed
                // and a new cell is appended. The cells therefore end up in cache order after the
                // add-story cell.
                for (StoryGroup group : (CopyOnWriteArrayList<StoryGroup>) StoryManager.getInstance().cache.groups) {
                    int childIndex = 0;
                    while (true) {
                        if (childIndex >= storyRow.getChildCount()) {
                            break;
                        }
                        StoryGroup tag = (StoryGroup) storyRow.getChildAt(childIndex).getTag();
                        // Cells without a tag or without a user id never match.
                        if (tag == null || tag.author.getUserId() == null || !tag.author.getUserId().equals(group.author.getUserId())) {
                            childIndex++;
                        } else {
                            storyItem = storyRow.getChildAt(childIndex);
                            break;
                        }
                    }
                    if (group.author == null) {
                        storyItem = null;
                    } else {
                        if (storyItem != null) {
                            storyRow.removeView(storyItem);
                        }
                        View newStoryView = this.mainActivity.getViewFromLayout(Integer.valueOf(R.layout.story_view), null);
                        // Each group cell gets an ActionCallback with code 5 and the bar container
                        // for its avatar load, and a click handler with code 14 that carries the
                        // group.
                        bindStoryItem(newStoryView, group, false, false, new ActionCallback(this, storyBarRoot, 5));
                        newStoryView.setTag(group);
                        newStoryView.setLayoutParams(layoutParams);
                        newStoryView.setOnClickListener(new ClickHandler(this, group, 14));
                        ViewHelper.addViewQuietly(storyRow, newStoryView);
                    }
                    // Reset so that a cell matched for this group is never removed while the next
                    // group is handled.
                    storyItem = null;
                }
            } else {
                // With no cached stories, the bar is shown with only the add-story cell.
                storyBarRoot.setVisibility(View.VISIBLE);
            }
            // Second pass, starting at index 1 to keep the add-story cell. Cells whose author is
            // no longer cached are collected first and removed afterwards, because removing inside
            // the index loop would shift the cells that follow.
            ArrayList<View> toRemove = new ArrayList<>();
            for (int childIndex = 1; childIndex < storyRow.getChildCount(); childIndex++) {
                StoryGroup tag = (StoryGroup) storyRow.getChildAt(childIndex).getTag();
                boolean found = false;
                if (StoryManager.getInstance().hasStories()) {
                    Iterator<StoryGroup> it = ((CopyOnWriteArrayList<StoryGroup>) StoryManager.getInstance().cache.groups).iterator();
                    while (true) {
                        if (it.hasNext()) {
                            StoryGroup next = it.next();
                            if (tag != null && tag.author.getUserId() != null && tag.author.getUserId().equals(next.author.getUserId())) {
                                found = true;
                                break;
                            }
                        } else {
                            break;
                        }
                    }
                }
                if (!found) {
                    toRemove.add(storyRow.getChildAt(childIndex));
                }
            }
            Iterator<View> it = toRemove.iterator();
            while (it.hasNext()) {
                storyRow.removeView(it.next());
            }
            // The cached stories also feed the posted flags.
            refreshPostedFlags(StoryManager.getInstance().cache);
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Reads deletedStoryPostId from the Intent. -1 is the default for a missing extra, so without
     * that extra nothing happens.
     */
    public final void onStoryDeleted(Intent intent) {
        try {
            if (intent.getExtras().getLong("deletedStoryPostId", -1L) != -1) {
                int mode = this.viewMode;
                // Only modes 4, 2 and 1 react; the reactions view (mode 3) ignores the deletion.
                if (mode == 4 || mode == 2 || mode == 1) {
                    Long deletedStoryId = Long.valueOf(intent.getExtras().getLong("deletedStoryPostId"));
                    // The title bar update is scheduled only if StoryManager actually held the
                    // story.
                    if (StoryManager.getInstance().removeStory(deletedStoryId)) {
                        TitleBarController.getInstance().scheduleUpdate(false);
                    }
                    Order order = this.storyCollection;
                    if (order != null && order.getItems() != null && order.getItems().size() > 0) {
                        ItemRecord foundStory = null;
                        Iterator<ItemRecord> it = order.getItems().iterator();
                        while (true) {
                            if (it.hasNext()) {
                                ItemRecord next = it.next();
                                if (next.getId().equals(deletedStoryId)) {
                                    foundStory = next;
                                    break;
                                }
                            } else {
                                break;
                            }
                        }
                        if (foundStory != null) {
                            order.getItems().remove(foundStory);
                        }
                    }
                    AdAwareAdapter storyAdapter = this.adapter;
                    if (storyAdapter != null && storyAdapter.getCount() > 0) {
                        // Keeps only ItemRecords with a different id, so entries of any other type
                        // are dropped too. The adapter is replaced only when the count changed.
                        ArrayList filteredItems = new ArrayList();
                        for (Object item : storyAdapter.items) {
                            if (item instanceof ItemRecord && !((ItemRecord) item).getId().equals(deletedStoryId)) {
                                filteredItems.add(item);
                            }
                        }
                        if (storyAdapter.getCount() != filteredItems.size()) {
                            storyAdapter.setItems(filteredItems.toArray());
                            storyAdapter.notifyDataSetChanged();
                        }
                    }
                    // In the posted-stories grid, the open profile screen, if there is one,
                    // reloads its media list.
                    if (this.viewMode == 1) {
                        ProfileActivity profileActivity = (ProfileActivity) ActivityTracker.findActivity(ProfileActivity.class);
                        if (!(profileActivity == null || profileActivity.profileManager == null)) {
                            profileActivity.profileManager.refreshMediaList();
                        }
                    }
                    this.activity.showMsg(AppUtils.getString(R.string.app2_story_deleted));
                }
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Acts only on stories whose group id equals the current user's id. It stores HAS_POSTED_STORY
     * and, when width is 1, HAS_ACTIVE_POSTED_STORY. The field guards limit each preference to one
     * write per instance.
     */
    public final void markPostedFlags(ItemRecord storyPost) {
        if (AppSession.instance.currentUser.getUserId().equals(storyPost.getGroupId())) {
            if (!this.hasPostedStory) {
                PrefsHolder holder = PrefsHolder.getInstance();
                holder.storyParams.cache.putValue(StorySettings.storyKey("HAS_POSTED_STORY"), String.valueOf(true));
                this.hasPostedStory = true;
            }
            if (storyPost.getWidth() == 1 && !this.hasActivePostedStory) {
                PrefsHolder holder = PrefsHolder.getInstance();
                holder.storyParams.cache.putValue(StorySettings.storyKey("HAS_ACTIVE_POSTED_STORY"), String.valueOf(true));
                this.hasActivePostedStory = true;
            }
        }
    }

    /**
     * Seeds both flags from preferences while they are still false. It then scans a List, an
     * Object array or a StoryStore's groups; any other type only gets the seeding.
     */
    public final void refreshPostedFlags(Object stories) {
        try {
            if (!this.hasPostedStory) {
                this.hasPostedStory = PrefsHolder.getInstance().storyParams.hasPostedStory();
            }
            if (!this.hasActivePostedStory) {
                this.hasActivePostedStory = PrefsHolder.getInstance().storyParams.hasActivePostedStory();
            }
            if (stories instanceof List) {
                for (ItemRecord story : (List<ItemRecord>) stories) {
                    markPostedFlags(story);
                }
            } else if (stories instanceof Object[]) {
                // An Object[] is cast to ItemRecord[], so callers must pass ItemRecord arrays, as
                // onPostExecute does.
                for (ItemRecord story : (ItemRecord[]) stories) {
                    markPostedFlags(story);
                }
            } else if (stories instanceof StoryStore) {
                CopyOnWriteArrayList groups = ((StoryStore) stories).groups;
                if (groups != null) {
                    for (StoryGroup group : (CopyOnWriteArrayList<StoryGroup>) groups) {
                        CopyOnWriteArrayList groupStories = group.stories;
                        if (groupStories != null) {
                            for (ItemRecord story : (CopyOnWriteArrayList<ItemRecord>) groupStories) {
                                markPostedFlags(story);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }
}
