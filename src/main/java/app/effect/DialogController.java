/*
 * Holds lazily created helpers for an invite flow and drives two UI actions: showing the next
 * queued chat message and opening a list dialog. Each getter creates its helper on first call and
 * returns that same object afterwards, and most give the helper a back-reference to this
 * controller. The helpers therefore share state through this instance. showNextItem prunes and
 * pops the synced message inventory, writes it back, then posts the message to the UI thread.
 * showDialog resets the selection held by the InviteUi helper and either reuses its dialog or
 * builds one on this controller's activity.
 */
package app.effect;

import app.deviceinfo.CrashReporter;
import app.deviceinfo.LocationCache;
import app.deviceinfo.SyncManager;
import app.gifts.PurchaseCallback;
import app.invite.InviteNotifier;
import app.invite.InviteUi;
import app.live.ui.InviteHelper;
import app.live2.GiphyActionHandler;
import app.media2.ClickHandler2;
import app.streaming.mux.TaskHandler;
import app.tiles.UiTaskRunnable;
import app.ui.DismissListener2;
import app.ui.ShowListener;
import app.ui2.MatchListFragment;
import app.ui4.GridPager;

import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.model.ChatMessage;
import com.mobile.eris.model.ChatMessageList;
import com.mobile.eris.model.Post;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

public final class DialogController {
    /**
     * Nothing in this class assigns this static slot.
     */
    public static DialogController instance;
    public Object messageCache;
    /**
     * These four fields are created lazily by the getters below and stored as Object; read them
     * through the getters so they are never null.
     */
    public Object scoreCache;
    public Object queueState;
    public Object listState;
    public Object selectorState;
    public Object host;
    public Object pendingItem;
    public Object pendingView;
    /**
     * Set to 1 by showDialog; nothing else here reads or changes it.
     */
    public int state;

    /**
     * This constructor leaves host null. showNextItem, when it has a message to post, and
     * showDialog, when it must build the dialog, both cast host to BaseActivity.
     */
    public DialogController() {}

    public DialogController(final BaseActivity activity) {
        this.host = activity;
    }

    /**
     * Creates the notifier once, with two empty linked-list queues and this controller as host;
     * later calls return the same instance.
     */
    public InviteNotifier getQueue() {
        if (this.queueState == null) {
            final Object queueState = new InviteNotifier();
            final InviteNotifier notifier = (InviteNotifier) queueState;
            notifier.countQueue = new LinkedList();
            notifier.replyQueue = new LinkedList();
            notifier.host = this;
            this.queueState = queueState;
        }
        return (InviteNotifier) this.queueState;
    }

    public InviteHelper getCache() {
        if (this.scoreCache == null) {
            this.scoreCache = new InviteHelper(9);
        }
        return (InviteHelper) this.scoreCache;
    }

    public GiphyActionHandler getSelector() {
        if (this.selectorState == null) {
            final Object selectorState = new GiphyActionHandler();
            ((GiphyActionHandler) selectorState).target = this;
            this.selectorState = selectorState;
        }
        return (GiphyActionHandler) this.selectorState;
    }

    /**
     * The two lists start empty and are shared by every caller; showDialog clears selectedPeople
     * each time it runs.
     */
    public InviteUi getListState() {
        if (this.listState == null) {
            final Object listState = new InviteUi();
            final InviteUi dialogState = (InviteUi) listState;
            dialogState.selectedPeople = new ArrayList();
            dialogState.sentPeople = new ArrayList();
            dialogState.host = this;
            this.listState = listState;
        }
        return (InviteUi) this.listState;
    }

    public void showNextItem(final ChatMessage not_in_match,
            final boolean flag) {

        ChatMessage matchResponse = not_in_match;
        // A null argument means take the next message from the synced inventory instead.
        if (not_in_match == null) {
            matchResponse = null;
            // messageCache is only created here; the pruning below does not use it.
            if (this.messageCache == null) {
                this.messageCache = new InviteHelper(8);
            }
            final ChatMessageList inventory = SyncManager.getInstance()
                    .getInventory();
            if (inventory != null && inventory.getThreads() != null
                    && !inventory.getThreads().isEmpty()) {
                // Drop messages older than two hours
                final Iterator<ChatMessage> matchResponseIter = inventory
                        .getThreads().iterator();
                // The loop leaves matchResponse at the last thread it visited, but that value is
                // replaced below by the popped thread or by null.
                while (matchResponseIter.hasNext()) {
                    matchResponse = matchResponseIter.next();
                    if (System.currentTimeMillis()
                            - matchResponse.getPostedAt().getTime() > 7200000) {
                        matchResponseIter.remove();
                    }
                }
                ChatMessage matchResponse_2;
                // After pruning, the first remaining thread is taken and removed, so each call
                // consumes at most one message.
                if (!inventory.getThreads().isEmpty()) {
                    matchResponse_2 = (ChatMessage) inventory.getThreads().get(0);
                    inventory.getThreads().remove(matchResponse_2);
                } else {
                    matchResponse_2 = null;
                }
                final SyncManager syncManager = SyncManager.getInstance();
                // The shortened inventory is written back only when the sync manager reports
                // ready; otherwise this call does not write it.
                if (syncManager.isReady()) {
                    final String loginKey = syncManager.inventoryKey();
                    final PurchaseCallback callback = new PurchaseCallback(7);
                    LocationCache.writeCache(loginKey, inventory, callback);
                }
                matchResponse = matchResponse_2;
            }
        }
        // A null inventory, an empty list, or every thread being older than the limit leaves
        // matchResponse null, and nothing is posted.
        if (matchResponse != null) {
            ((BaseActivity) this.host).runOnUiThread(
                    new UiTaskRunnable(this, matchResponse, 21));
            // With flag set, the TaskHandler's context is cast to MainActivity and asked to run
            // its UI-thread action with three null arguments.
            if (flag) {
                ((MainActivity) TaskHandler.getInstance().context).runOnUiThreadAction(null, null, null);
            }
        }
    }

    public void showDialog(final View anchorView) {
        this.state = 1;
        final InviteUi state = this.getListState();
        ((InviteUi) state).selectedPeople.clear();
        // Unpinning every Post in an existing grid keeps the list in step with the cleared
        // selection; failures are logged and the dialog is still shown.
        final GridPager adapter = ((InviteUi) state).gridController;
        if (adapter != null) {
            try {
                if (adapter.adapter.getCount() > 0) {
                    for (final Object next : adapter.adapter.items) {
                        if (next instanceof Post) {
                            ((Post) next).setPinned(false);
                        }
                    }
                }
                adapter.adapter.notifyDataSetChanged();
            } catch (Exception ex) {
                CrashReporter.instance.logError(ex, true);
            }
        }
        final Dialog dialog = ((InviteUi) state).dialog;
        // An existing dialog is reused as is, keeping the listeners and window flags it got when
        // built.
        if (dialog != null) {
            dialog.show();
        } else {
            // state.host is this controller, set in getListState, so the builder uses this
            // controller's own activity.
            final DialogController controller = ((InviteUi) state).host;
            final AlertDialog.Builder builder = new AlertDialog.Builder(
                    (BaseActivity) controller.host, 2132017570);
            final BaseActivity host = (BaseActivity) controller.host;
            final MatchListFragment listView = new MatchListFragment(host);
            ((InviteUi) state).gridController = listView;
            final View inflate = listView.createListView(new GiphyActionHandler(state, 11));
            inflate.findViewById(2131363318)
                    .setOnClickListener(new ClickHandler2(state, 23));
            builder.setView(inflate);
            final boolean finishing = host.isFinishing();
            // A dialog shown for a finishing activity fails with a bad window token. Here
            // dialog stays null, so the next call tries to build it again.
            if (!finishing) {
                final AlertDialog create = builder.create();
                ((InviteUi) state).dialog = create;
                inflate.setTag(create);
                // measure(0, 0) passes an unspecified measure spec for both dimensions, so the
                // view takes its own content size.
                inflate.measure(0, 0);
                ((InviteUi) state).dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                final int[] array = new int[2];
                anchorView.getLocationOnScreen(array);
                final Window window = ((InviteUi) state).dialog.getWindow();
                window.setBackgroundDrawable(
                        host.getDrawable(2131231668));
                ((InviteUi) state).dialog.setOnShowListener(new ShowListener(state, 13));
                // NOT_TOUCH_MODAL lets touches outside the dialog window reach the windows behind
                // it, and WATCH_OUTSIDE_TOUCH still delivers an outside-touch event to this
                // window.
                window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
                window.setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
                window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                ((InviteUi) state).dialog.setOnDismissListener(new DismissListener2(state, 17));
                ((InviteUi) state).dialog.show();
            }
        }
    }

}
