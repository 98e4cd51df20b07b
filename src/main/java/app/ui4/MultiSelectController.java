/*
 * Tracks a multi-selection of list or grid rows and drives the toolbar swap and bulk actions
 * around it. A click toggles an item in selectedItems, which keeps selection order and maps each
 * item to the row view it highlighted. updateSelectionUi then shows the selection toolbar titled
 * with the count, or returns to the normal toolbar when the count drops to zero. switchToolbar is
 * the shared exit: leaving the selection toolbar clears every selection and restores row
 * backgrounds. The static actions share, send bulk requests for, or translate the selected items,
 * and each ends by returning to the normal toolbar. attachSelection must run first, because it
 * sets the adapter, the handler and both toolbar ids.
 */
package app.ui4;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.SyncManager;
import app.gifts.GiftListPage;
import app.gifts.MultiClickListener;
import app.storage.ImageLoader;
import app.streaming.mux.TaskHandler;
import app.ui.CallsScreen;
import app.ui.MessageListController;
import app.ui.MessageListLoader;
import app.ui.NotificationListLoader;
import app.ui.TranslationPanel;

import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.drawerlayout.widget.DrawerLayout;

import com.mobile.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.ChatActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.activity.RelationListActivity;
import com.mobile.eris.model.Booking;
import com.mobile.eris.model.ItemCollection;
import com.mobile.eris.model.Post;
import com.mobile.eris.model.TimedRecord;
import com.mobile.eris.model.UserAccount;
import com.mobile.eris.profile.ProfileViewsLoader;
import com.mobile.eris.profile.RelationListLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class MultiSelectController {
    /**
     * Maps each selected item to the view it was highlighted on. Insertion order is selection
     * order, and selecting an item again keeps its place.
     */
    public final LinkedHashMap selectedItems = new LinkedHashMap();
    /**
     * Toolbar shown while nothing is selected, chosen in attachSelection from the top activity's
     * type.
     */
    public int toolbarId;
    /**
     * Toolbar shown while a selection exists; attachSelection always sets it to
     * R.id.toolbar_default.
     */
    public int defaultToolbarId;
    /**
     * Source of clicked items and of the original row backgrounds that are restored on
     * deselection.
     */
    public AdAwareAdapter adapter = null;
    /**
     * Screen whose exact class picks the branch taken in performSelectionAction; it must be set
     * before that runs.
     */
    public GridPager actionHandler = null;
    public BaseActivity activity;
    /**
     * Set only in a chat screen, by setupToolbarButtons; updateActionButtons does nothing while it
     * is null.
     */
    public ImageView actionButton;
    public boolean inChatMode = false;
    /**
     * Gets the new key set when membership changes, and onReset after clearSelection.
     */
    public SetCallback selectionListener = null;

    /**
     * Joins the normalized titles of the selected posts, one per line ending in CRLF, and hands
     * the text to AppUtils.shareText with the post-text and share-via strings. Titles that
     * normalize to null are skipped. Every key must be a Post, and non-null counts must be
     * comparable with each other.
     */
    public static void copySelectedItems(MultiSelectController manager) {
        LinkedHashMap map = manager.selectedItems;
        if (map.size() > 0) {
            StringBuilder content = new StringBuilder();
            // Re-sorting by getCount() makes the text follow that order rather than the order of
            // selection. Posts with the same count keep their selection order, and posts with no
            // count come last.
            ArrayList<Post> sorted = new ArrayList<Post>((Set<Post>) map.keySet());
            // For posts selected with counts 7, null and 3, the text lists the count-3 post, then
            // count 7, then the one with no count.
            Collections.sort(sorted, new Comparator<Post>() {
                @Override
                public int compare(Post a, Post b) {
                    Object ca = a.getCount();
                    Object cb = b.getCount();
                    if (ca == null) {
                        return cb == null ? 0 : 1;
                    }
                    if (cb == null) {
                        return -1;
                    }
                    return ((Comparable) ca).compareTo(cb);
                }
            });
            for (Post item : sorted) {
                String normalized = AppUtils.normalizeText(item.getTitle(), true);
                if (normalized != null) {
                    content.append(normalized.concat("\r\n"));
                }
            }
            AppUtils.shareText(
                    content.toString(),
                    AppUtils.getString(R.string.post_text),
                    AppUtils.getString(R.string.share_post_via));
            // Returning to the normal toolbar leaves the selection toolbar, which clears the
            // selection.
            manager.switchToolbar(manager.toolbarId);
        }
    }

    /**
     * Turns the selection into one bulk request chosen by the exact class name of actionHandler,
     * so a subclass matches no branch. Most branches build a comma-terminated id list, such as
     * "12,40," for ids 12 and 40. They pass it with a numeric request code to the shared
     * ImageLoader, with the handler as its callback. The method ends by returning to the normal
     * toolbar.
     */
    public static void performSelectionAction(MultiSelectController manager) {
        LinkedHashMap map = manager.selectedItems;
        if (map.size() > 0) {
            ArrayList selected = new ArrayList();
            Iterator it = map.keySet().iterator();
            while (it.hasNext()) {
                selected.add(it.next());
            }
            if (selected.size() > 0) {
                if (NotificationListLoader.class.getName().equals(manager.actionHandler.getClass().getName())) {
                    NotificationListLoader loader = (NotificationListLoader) manager.actionHandler;
                    loader.getClass();
                    StringBuilder ids = new StringBuilder();
                    Iterator iter = selected.iterator();
                    while (iter.hasNext()) {
                        ids.append(((Post) iter.next()).getId() + ",");
                    }
                    ((MainActivity) TaskHandler.getInstance().context).getClass();
                    ((ImageLoader) MainActivity.appState.loader).execute(loader, 23, true, ids.toString());
                } else if (MessageListLoader.class.getName().equals(manager.actionHandler.getClass().getName())) {
                    MessageListLoader loader = (MessageListLoader) manager.actionHandler;
                    loader.getClass();
                    StringBuilder ids = new StringBuilder();
                    // Posts add their owner's user id and TimedRecord items their first id; other
                    // item types are left out of the list.
                    for (Object item : selected) {
                        if (item instanceof Post) {
                            ids.append(((Post) item).getOwner().getUserId() + ",");
                        } else if (item instanceof TimedRecord) {
                            ids.append(((TimedRecord) item).getFirstId() + ",");
                        }
                    }
                    int tab = loader.tabType;
                    // Tabs 0, 1, 2 and TAB_PEOPLE use request 20, TAB_GROUPS uses 33, and any
                    // other tab sends nothing.
                    if (tab == 0 || tab == 1 || tab == 2 || tab == MessageListLoader.TAB_PEOPLE) {
                        ((MainActivity) TaskHandler.getInstance().context).getClass();
                        ((ImageLoader) MainActivity.appState.loader).execute(loader, 20, true, ids.toString());
                    } else if (tab == MessageListLoader.TAB_GROUPS) {
                        ((MainActivity) TaskHandler.getInstance().context).getClass();
                        ((ImageLoader) MainActivity.appState.loader).execute(loader, 33, true, ids.toString());
                    }
                } else if (MessageListController.class.getName().equals(manager.actionHandler.getClass().getName())) {
                    MessageListController controller = (MessageListController) manager.actionHandler;
                    controller.getClass();
                    if (selected.size() > 0) {
                        StringBuilder refs = new StringBuilder();
                        boolean allSent = true;
                        Iterator iter = selected.iterator();
                        while (iter.hasNext()) {
                            Post post = (Post) iter.next();
                            // A post is handled when the chat is not a group, the user owns the
                            // chat, or the post is read. Each handled post is tagged "D", which
                            // selectItem then refuses, and is sent on the web socket with code 32
                            // before the batch request.
                            if (!controller.activity.isGroup() || controller.activity.isOwner() || post.isRead()) {
                                post.setTag("D");
                                refs.append(post.getCount() + ",");
                                ((MainActivity) TaskHandler.getInstance().context).getWebSocket().send(
                                        controller.conversationId, String.valueOf(post.getCount()), null, null,
                                        post.getCount(), null, 32);
                            } else {
                                allSent = false;
                            }
                        }
                        // If any post was skipped, only a toast is shown and the batch request and
                        // stored chat update do not run, while posts handled above stay tagged and
                        // sent.
                        if (!allSent) {
                            controller.activity.showToast(AppUtils.getString(R.string.message_not_delivered));
                        } else {
                            ((MainActivity) TaskHandler.getInstance().context).getClass();
                            ((ImageLoader) MainActivity.appState.loader).execute(controller, 29, true,
                                    refs.toString(),
                                    String.valueOf(AppSession.instance.currentUser.getUserId()),
                                    String.valueOf(controller.conversationId));
                            SyncManager.getInstance().storeMatchesForChat(
                                    controller.conversationId, controller.messages,
                                    controller.activity.isGroup(), true);
                        }
                    }
                } else if (ProfileViewsLoader.class.getName().equals(manager.actionHandler.getClass().getName())) {
                    ProfileViewsLoader loader = (ProfileViewsLoader) manager.actionHandler;
                    loader.getClass();
                    StringBuilder ids = new StringBuilder();
                    Iterator iter = selected.iterator();
                    while (iter.hasNext()) {
                        // Profile view entries are Booking items and add their owner id.
                        ids.append(((Booking) iter.next()).getOwnerId() + ",");
                    }
                    ((MainActivity) TaskHandler.getInstance().context).getClass();
                    ((ImageLoader) MainActivity.appState.loader).execute(loader, 21, true, ids.toString());
                } else if (GiftListPage.class.getName().equals(manager.actionHandler.getClass().getName())) {
                    GiftListPage page = (GiftListPage) manager.actionHandler;
                    page.getClass();
                    StringBuilder ids = new StringBuilder();
                    Iterator iter = selected.iterator();
                    while (iter.hasNext()) {
                        ids.append(((Post) iter.next()).getId() + ",");
                    }
                    ((MainActivity) TaskHandler.getInstance().context).getClass();
                    ((ImageLoader) MainActivity.appState.loader).execute(page, 47, true, String.valueOf(ids.toString()));
                } else if (CallsScreen.class.getName().equals(manager.actionHandler.getClass().getName())) {
                    CallsScreen screen = (CallsScreen) manager.actionHandler;
                    ItemCollection calls = SyncManager.getInstance().getCalls();
                    // Removes from the stored call list every entry whose non-null id equals that
                    // of a selected UserAccount, then saves the list and passes the remaining
                    // entries to the screen's adapter.
                    if (calls != null && calls.getItems() != null && calls.getItems().size() > 0) {
                        Iterator iter = calls.getItems().iterator();
                        while (iter.hasNext()) {
                            UserAccount account = (UserAccount) iter.next();
                            Iterator selIter = selected.iterator();
                            while (selIter.hasNext()) {
                                Object item = selIter.next();
                                if (item instanceof UserAccount && account.getId() != null
                                        && account.getId().equals(((UserAccount) item).getId())) {
                                    // Removing through the iterator keeps the outer loop valid,
                                    // and break stops at the first matching selected item.
                                    iter.remove();
                                    break;
                                }
                            }
                        }
                        SyncManager.getInstance().saveCalls(calls);
                        if (calls.getItems() != null) {
                            UserAccount[] changed = new UserAccount[calls.getItems().size()];
                            for (int i = 0; i < calls.getItems().size(); i++) {
                                ((UserAccount) calls.getItems().get(i)).setDeleted(true);
                                changed[i] = (UserAccount) calls.getItems().get(i);
                            }
                            screen.adapter.updateItems(changed);
                        }
                    }
                } else {
                    GridPager handler = manager.actionHandler;
                    // For any other handler, only a RelationListLoader acts, and it receives the
                    // selected objects directly.
                    if (handler instanceof RelationListLoader) {
                        ((RelationListLoader) handler).loadFriendIds(selected);
                    }
                }
            }
            manager.switchToolbar(manager.toolbarId);
        }
    }

    /**
     * Keeps the selected posts whose title normalizes to non-null and makes them the chat's
     * TranslationPanel message list. For each one whose position is not 2, it queues request 78
     * with the post id and a translate URL built from the title and the current user's URL. Posts
     * with position 2 stay in the list but get no request, and a null URL also skips the request.
     */
    public static void forwardSelectedItems(MultiSelectController manager, ChatActivity activity) {
        LinkedHashMap map = manager.selectedItems;
        if (!map.isEmpty()) {
            ArrayList valid = new ArrayList();
            for (Post item : (Set<Post>) map.keySet()) {
                if (AppUtils.normalizeText(item.getTitle(), true) != null) {
                    valid.add(item);
                }
            }
            if (!valid.isEmpty()) {
                TranslationPanel panel = activity.controller.paginator;
                panel.messages = valid;
                Iterator iter = valid.iterator();
                while (iter.hasNext()) {
                    Post msg = (Post) iter.next();
                    if (msg.getPosition() != 2) {
                        String url = TranslationPanel.buildTranslateUrl(
                                msg.getTitle(), AppSession.instance.currentUser.getUrl());
                        if (url != null) {
                            ((MainActivity) TaskHandler.getInstance().context).getClass();
                            ((ImageLoader) MainActivity.appState.loader).execute(
                                    panel, 78, true, url, String.valueOf(msg.getId()));
                        }
                    }
                }
            }
            // Runs whenever the selection was non-empty, even if no post qualified, so the
            // selection always ends.
            manager.switchToolbar(manager.toolbarId);
        }
    }

    /**
     * Climbs from a clicked view to the row directly inside a GridView, ListView or
     * CoordinatorLayout, or to the topmost ancestor when none of these is found. For a TextView in
     * a LinearLayout that sits in a ListView, the LinearLayout is returned.
     */
    public static View findItemRoot(View child) {
        if (child.getParent() != null
                && !(child.getParent() instanceof GridView)
                && !(child.getParent() instanceof ListView)
                && !(child.getParent() instanceof CoordinatorLayout)) {
            return findItemRoot((View) child.getParent());
        }
        return child;
    }

    /**
     * Wires the selection toolbar's buttons for the current activity. actionButton and inChatMode
     * are reset first so values from an earlier chat do not linger. The call, forward and action
     * buttons are set up only when the top activity is a ChatActivity, and the action button gets
     * a listener only when updateActionButtons returns posts.
     */
    public final void setupToolbarButtons() {
        if (activity != null) {
            actionButton = null;
            inChatMode = false;
            ImageView moreButton = (ImageView) activity.findViewById(R.id.ls_chat_more_btn);
            if (activity instanceof ChatActivity
                    && actionHandler instanceof MessageListController) {
                // Service chats hide the more button, though it still receives its listener below.
                if (((MessageListController) actionHandler).isServiceChat) {
                    moreButton.setVisibility(View.GONE);
                }
            }
            moreButton.setOnClickListener(new ConfirmDialogClickListener(this));

            ImageView backButton = (ImageView) activity.findViewById(R.id.btn_back_chat);
            backButton.setOnClickListener(new app.bubble.ActionClickListener((Object) this, (Object) backButton, 17));

            BaseActivity top = ActivityTracker.getTopActivity();
            if (top instanceof ChatActivity) {
                ChatActivity chatActivity = (ChatActivity) top;
                ImageView callButton = (ImageView) activity.findViewById(R.id.ls_call_btn);
                ImageView forwardButton = (ImageView) activity.findViewById(R.id.rs_forward_btn);
                inChatMode = chatActivity.isGroup();
                callButton.setOnClickListener(new ActionClickListener(this, 2));
                callButton.setVisibility(View.VISIBLE);
                forwardButton.setOnClickListener(new app.bubble.ActionClickListener(
                        (Object) this, (Object) chatActivity, 18));
                forwardButton.setVisibility(View.VISIBLE);
                actionButton = (ImageView) activity.findViewById(R.id.rs_action_btn);
                ArrayList actionPosts = updateActionButtons();
                if (actionPosts != null && !actionPosts.isEmpty()) {
                    actionButton.setOnClickListener(
                            new app.invite.ActionClickListener(this, chatActivity, actionPosts));
                }
            }
        }
    }

    /**
     * Highlights the view and records the item. Null and non-Post items pass the first check, and
     * only a Post tagged "D" is refused. Selecting an item again replaces its stored view without
     * notifying the listener, which hears only of new items.
     */
    public final void selectItem(View view, Object item) {
        // Posts already tagged "D" are not selectable.
        if (item == null || !(item instanceof Post) || !"D".equals(((Post) item).getTag())) {
            if (activity != null) {
                View highlight = view;
                // In the message toolbar, the inner ls_chat_root of a post row is highlighted
                // instead of the whole row, when it exists.
                if (toolbarId == R.id.messageToolbar && (item instanceof Post)) {
                    View msgRoot = view.findViewById(R.id.ls_chat_root);
                    if (msgRoot != null) {
                        highlight = msgRoot;
                    }
                }
                highlight.setBackgroundColor(activity.getResources().getColor(R.color.selection));
            }
            boolean alreadySelected = selectedItems.containsKey(item);
            selectedItems.put(item, view);
            if (!alreadySelected && selectionListener != null) {
                selectionListener.onItemsChanged(selectedItems.keySet());
            }
        }
    }

    /**
     * Starts selection for a new adapter and handler. The old map is cleared without restoring
     * backgrounds or notifying the listener. The normal toolbar depends on the top activity:
     * relation list and chat screens have their own, and anything else uses R.id.toolbar.
     */
    public final void attachSelection(AdAwareAdapter adapter, GridPager loader) {
        selectedItems.clear();
        this.adapter = adapter;
        actionHandler = loader;
        activity = ActivityTracker.getTopActivity();
        if (activity != null && activity instanceof RelationListActivity) {
            toolbarId = R.id.toolbar_selection_relation_list;
        } else if (activity != null && activity instanceof ChatActivity) {
            toolbarId = R.id.messageToolbar;
        } else {
            toolbarId = R.id.toolbar;
        }
        defaultToolbarId = R.id.toolbar_default;
    }

    public final boolean hasSelection() {
        Map map = this.selectedItems;
        return map != null && map.size() > 0;
    }

    /**
     * Hides the normal and selection toolbars, then shows the toolbar with the given id and makes
     * it the action bar. Nothing happens when there is no top activity or the normal toolbar is
     * missing from its layout, and an id not in the layout falls back to the normal toolbar.
     * Errors are logged.
     */
    public final void switchToolbar(int toolbarId) {
        try {
            BaseActivity top = ActivityTracker.getTopActivity();
            this.activity = top;
            if (top != null) {
                Toolbar oldToolbar = (Toolbar) activity.findViewById(this.toolbarId);
                if (oldToolbar != null) {
                    Toolbar newToolbar = (Toolbar) activity.findViewById(this.defaultToolbarId);
                    // Which toolbar was showing is judged only from the normal toolbar: if it is
                    // hidden, the selection toolbar is assumed.
                    int priorId = oldToolbar.getVisibility() == View.VISIBLE
                            ? this.toolbarId : this.defaultToolbarId;
                    oldToolbar.setVisibility(View.GONE);
                    newToolbar.setVisibility(View.GONE);
                    Toolbar target = (Toolbar) activity.findViewById(toolbarId);
                    if (target == null) {
                        target = oldToolbar;
                    }
                    target.setVisibility(View.VISIBLE);
                    activity.setSupportActionBar(target);
                    // The selection toolbar gets an up arrow, a blank title that updateSelectionUi
                    // then overwrites with the count, and freshly wired buttons. The normal
                    // toolbar is attached to the navigation drawer again.
                    if (toolbarId == R.id.toolbar_default) {
                        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                        activity.getSupportActionBar().setDisplayShowHomeEnabled(true);
                        target.setTitle("");
                        setupToolbarButtons();
                    } else if (toolbarId == R.id.toolbar) {
                        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
                        if (drawer != null) {
                            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                                    activity, drawer, target,
                                    R.string.navigation_drawer_open,
                                    R.string.navigation_drawer_close);
                            drawer.setDrawerListener(toggle);
                            toggle.syncState();
                        }
                    }
                    // Leaving the default toolbar for another one drops the selection.
                    if (priorId == this.defaultToolbarId && toolbarId != this.defaultToolbarId) {
                        // With two items selected and the selection toolbar showing, a call for
                        // toolbarId reaches here and deselects both.
                        clearSelection();
                    }
                }
            }
        } catch (Throwable e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * The adapter must be attached; a bad position or other failure is logged, not thrown.
     */
    public final void onItemClick(View clicked, int position) {
        try {
            toggleSelection(clicked, this.adapter.getItem(position));
        } catch (Throwable e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Highlights the row root found by findItemRoot rather than the clicked child, flips the
     * item's membership, then refreshes the toolbar.
     */
    public final void toggleSelection(View clicked, Object item) {
        try {
            View view = findItemRoot(clicked);
            if (!selectedItems.containsKey(item)) {
                selectItem(view, item);
            } else {
                deselectItem(item, view, false);
            }
            updateSelectionUi();
        } catch (Throwable e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Keeps the toolbar in step with the count. Going from one item to none calls
     * switchToolbar(toolbarId), which clears the selection. Going from none to one shows the
     * selection toolbar, and the title is set after the switch because switchToolbar blanks it;
     * with three items it reads 3.
     */
    public final void updateSelectionUi() {
        if (activity != null) {
            Map map = selectedItems;
            if (map.size() <= 0) {
                switchToolbar(toolbarId);
                return;
            }
            Toolbar toolbar = (Toolbar) activity.findViewById(defaultToolbarId);
            if (toolbar != null) {
                if (toolbar.getVisibility() == View.GONE) {
                    switchToolbar(defaultToolbarId);
                }
                toolbar.setTitle(String.valueOf(map.size()));
            }
            updateActionButtons();
        }
    }

    /**
     * Restores the row background the adapter recorded for the item, if there is one; without a
     * record the highlight stays. With silent set, the map and listener are left alone, which lets
     * clearSelection walk the key set without removing entries mid-iteration.
     */
    public final void deselectItem(Object item, View view, boolean silent) {
        View target = view;
        Integer original = (Integer) adapter.backgroundsByItem.get(item);
        if (original != null) {
            if (toolbarId == R.id.messageToolbar && (item instanceof Post)) {
                View msgRoot = target.findViewById(R.id.ls_chat_root);
                if (msgRoot != null) {
                    target = msgRoot;
                }
            }
            target.setBackgroundColor(original);
        }
        if (!silent && selectedItems.containsKey(item)) {
            selectedItems.remove(item);
            if (selectionListener != null) {
                selectionListener.onItemsChanged(selectedItems.keySet());
            }
        }
    }

    /**
     * Restores every highlighted row and empties the map. It notifies the listener with the empty
     * set only if something was selected, always calls onReset, and asks the adapter to rebind its
     * rows. Errors are logged.
     */
    public final void clearSelection() {
        LinkedHashMap map = selectedItems;
        try {
            Iterator iter = map.keySet().iterator();
            while (iter.hasNext()) {
                Object item = iter.next();
                deselectItem(item, (View) map.get(item), true);
            }
            boolean hadSelection = map.size() > 0;
            map.clear();
            if (hadSelection && selectionListener != null) {
                selectionListener.onItemsChanged(map.keySet());
            }
            if (selectionListener != null) {
                selectionListener.onReset();
            }
            adapter.notifyDataSetChanged();
        } catch (Throwable e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Sets which chat action buttons are visible for the current selection and returns the posts
     * the action button can act on, or null when there is no action button. Only a selection of
     * exactly one Post with a non-null count fills the two lists. Larger selections leave both
     * null and hide the action button.
     */
    public final ArrayList updateActionButtons() {
        if (actionButton == null) {
            return null;
        }
        LinkedHashMap map = selectedItems;
        ArrayList matches = null;
        ArrayList locked = null;
        if (map.size() == 1) {
            matches = new ArrayList();
            locked = new ArrayList();
            Iterator iter = map.keySet().iterator();
            while (iter.hasNext()) {
                Object item = iter.next();
                if (item instanceof Post) {
                    Post post = (Post) item;
                    if (post.getCount() != null) {
                        // Posts whose parent is the current user or their profile go to the locked list.
                        if (AppSession.instance.currentUser.getUserId().equals(post.getParentId())
                                || AppSession.instance.userProfile.getProfile().getUserId()
                                        .equals(post.getParentId())) {
                            locked.add(post);
                        } else {
                            matches.add(post);
                        }
                    }
                }
            }
        }
        if (matches == null || matches.isEmpty()) {
            actionButton.setVisibility(View.GONE);
        } else {
            actionButton.setVisibility(View.VISIBLE);
        }
        if (activity instanceof ChatActivity) {
            ChatActivity chat = (ChatActivity) activity;
            try {
                ImageView linkButton = (ImageView) activity.findViewById(R.id.ls_chat_link_btn);
                // The link button appears only for a single locked post with a non-blank extracted
                // URL and tag "C" or "P". Otherwise it is hidden, and chat input is disabled while
                // anything is selected.
                if (locked != null && locked.size() == 1) {
                    Post single = (Post) locked.get(0);
                    String url = AppUtils.extractUrl(single);
                    if (!AppUtils.isBlank(url)
                            && ("C".equals(single.getTag()) || "P".equals(single.getTag()))) {
                        linkButton.setOnClickListener(new MultiClickListener(this, chat, single, url));
                        linkButton.setVisibility(View.VISIBLE);
                    } else {
                        linkButton.setVisibility(View.GONE);
                        if (hasSelection()) {
                            chat.inputController.setInputEnabled(false);
                        }
                    }
                } else {
                    linkButton.setVisibility(View.GONE);
                    if (hasSelection()) {
                        chat.inputController.setInputEnabled(false);
                    }
                }
                // Call and forward buttons stay visible only while every selected Post has a title
                // that normalizes to non-null and a note that is blank or "81"; non-Post items are
                // ignored. A post with note "3" hides both buttons.
                boolean allTextOrRecorded = true;
                Iterator iter2 = selectedItems.keySet().iterator();
                while (true) {
                    if (!iter2.hasNext()) {
                        break;
                    }
                    Object item = iter2.next();
                    if (!(item instanceof Post)) {
                        continue;
                    }
                    Post post = (Post) item;
                    if (AppUtils.normalizeText(post.getTitle(), true) == null
                            || (!AppUtils.isBlank(post.getNote())
                                    && !String.valueOf(81).equals(post.getNote()))) {
                        allTextOrRecorded = false;
                        break;
                    }
                }
                ImageView callBtn = (ImageView) activity.findViewById(R.id.ls_call_btn);
                ImageView fwdBtn = (ImageView) activity.findViewById(R.id.rs_forward_btn);
                if (allTextOrRecorded) {
                    callBtn.setVisibility(View.VISIBLE);
                    fwdBtn.setVisibility(View.VISIBLE);
                } else {
                    callBtn.setVisibility(View.GONE);
                    fwdBtn.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                CrashReporter.instance.logError(e, true);
            }
        }
        // setupToolbarButtons hands this list to the action button's listener.
        return matches;
    }
}
