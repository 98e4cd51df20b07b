/*
 * Turns scored entries into rounds that are sent one at a time over prioritised queue channels,
 * and keeps the recent, pinned, sent and preview lists shown on the live status panel. selectBatch
 * scores the pending entries under the active game mode, takes up to five, and queues them on
 * channel 1. flushQueue then posts a BroadcastTask that drains that channel through trySend. When
 * channel 1 runs empty, flushQueue closes the round and notifyStatus schedules the next one. The
 * list updates run under lock. enqueue, trySend and flushQueue instead synchronize on the
 * instance.
 */
package app.ui3;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.group.GroupInfo;
import app.media2.SortComparator;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.model.Member;
import game.board.BoardSnapshot;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public final class BroadcastQueueManager {
    public final LiveVideoBroadcastActivity activity;
    public final SessionController state;

    /**
     * Entries that selectBatch scores: addPending keeps at most one per joinedAt key and drops the
     * oldest past 200.
     */
    public final ArrayList pendingQueue;
    /**
     * Newest-first list of at most 30 entries, one per joinedAt key, shown as pinned entries;
     * pickTopTarget may fall back to it.
     */
    public final ArrayList recentSends;
    /**
     * Newest-first rank list whose cap depends on the mode (48, 20 or 16).
     */
    public final ArrayList sentHistory;
    /**
     * Static, so the preview list is shared by every manager instance, not reset per broadcast.
     */
    public static final ArrayList recentItems;
    /**
     * Guards the list updates in addPending, addRecent, addSent and addToPreview.
     */
    public final Object lock;
    /**
     * Group with the highest summed index, set by pickTopTarget; null when no entry maps to a
     * group.
     */
    public GroupInfo topTarget;
    public final HashMap targetScores;
    /**
     * Maps an Integer priority to its ChannelState; getChannel creates entries lazily, trySend
     * never does.
     */
    public final HashMap channels;
    // Set when the pinned panel got new entries while it was not shown.
    public boolean pinnedUpdated;

    public BroadcastQueueManager(SessionController state, LiveVideoBroadcastActivity activity) {
        this.sentHistory = new ArrayList();
        this.pendingQueue = new ArrayList();
        this.recentSends = new ArrayList();
        this.lock = new Object();
        this.channels = new HashMap();
        this.targetScores = new HashMap();
        this.state = state;
        this.activity = activity;
    }

    /** Removes all items with the same key from the list and returns the first one removed, or null */
    public static OverlayItem takeMatching(ArrayList list, OverlayItem item) {
        // Matches are gathered first and removed after the loop, because removing from the list
        // during the for-each would throw ConcurrentModificationException; the key compared is
        // model.getJoinedAt().
        List toRemove = null;
        for (OverlayItem candidate : (ArrayList<OverlayItem>) list) {
            if (candidate.model.getJoinedAt().equals(item.model.getJoinedAt())) {
                if (toRemove == null) toRemove = new ArrayList();
                toRemove.add(candidate);
            }
        }
        if (toRemove != null) {
            for (OverlayItem r : (List<OverlayItem>) toRemove)
                list.remove(r);
            return (OverlayItem) toRemove.get(0);
        }
        return null;
    }

    static {
        recentItems = new ArrayList();
    }

    /**
     * Returns false unless one of the four game modes is on and entries are pending. Scoring uses
     * the first mode that holds, in the order Bb, Cc, Sv, Bs.
     */
    public final boolean selectBatch() {
        if (!state.isBbMode() && !state.isCcMode()
                && !state.isSvMode()
                && !state.isBsMode()) {
            return false;
        }
        if (pendingQueue.isEmpty()) return false;

        for (int i = 0; i < pendingQueue.size(); i++) {
            OverlayItem m = (OverlayItem) pendingQueue.get(i);
            if (state.isBbMode()) computeBaseScore(m);
            else if (state.isCcMode()) computeDoubleScore(m);
            else if (state.isSvMode()) computeTripleScore(m);
            else if (state.isBsMode()) computeLinearScore(m);
        }

        // Frees channel 1 so the first trySend after a new batch is not held back by the previous
        // round.
        getChannel(1).busy = false;

        ArrayList sorted = new ArrayList(pendingQueue);
        // A copy is sorted so pendingQueue keeps its arrival order.
        Collections.sort(sorted, new SortComparator(6));

        ArrayList batch = new ArrayList();
        // In Bb mode an entry needs a count of at least the round's column count; other modes
        // accept any count.
        int minThreshold = state.isBbMode()
                ? ((RoundState) state.panel.getCurrentStats()).columns
                : 0;
        int totalScore = 0;

        for (int i = 0; i < sorted.size(); i++) {
            OverlayItem item = (OverlayItem) sorted.get(i);
            if (item.count >= minThreshold && !batch.contains(item)) {
                batch.add(item);
                // height becomes the 1-based rank within the batch, so the first pick gets 1 and
                // the fifth gets 5.
                item.height = batch.size();
                totalScore += item.index;
            }
            if (batch.size() >= 5) break;
        }

        // Runs in a second pass because every y needs the final totalScore. Adding in reverse puts
        // the lowest-ranked entry at the head of channel 1, so trySend polls it first and the
        // rank-1 entry last.
        for (int i = batch.size() - 1; i >= 0; i--) {
            OverlayItem item = (OverlayItem) batch.get(i);
            float speed =
                    SessionController.isAllowed(state.modeCode)
                            ? state.panel.getCurrentStats().coinCost
                            : state.panel.getCurrentStats().ticketCost;
            // Uses coinCost when the mode code is allowed and ticketCost otherwise.
            item.y = androidx.constraintlayout.motion.widget.a_2.a(item.index, totalScore, speed);
            getChannel(1).pending.add(batch.get(i));
        }

        return !batch.isEmpty();
    }

    public final void addPending(OverlayItem item) {
        synchronized (lock) {
            // A newer entry with the same key replaces the old one; the oldest entry is dropped
            // once the size passes 200.
            takeMatching(pendingQueue, item);
            pendingQueue.add(item);
            if (pendingQueue.size() > 200) pendingQueue.remove(0);
            state.panel.statusPanel.showTopEntries(pendingQueue);
        }
    }

    public final void addRecent(OverlayItem item) {
        synchronized (lock) {
            // Inserted at the front; a 31st entry pushes the oldest one off the end.
            takeMatching(recentSends, item);
            recentSends.add(0, item);
            if (recentSends.size() > 30) recentSends.remove(recentSends.size() - 1);
            state.panel.statusPanel.showPinnedEntries(recentSends, true);
        }
    }

    public final void addSent(OverlayItem item, boolean isTopReceipt) {
        synchronized (lock) {
            if (item != null) {
                takeMatching(sentHistory, item);
                sentHistory.add(0, item);
                // Sv mode keeps 48 entries, Bs mode 20 and the others 16; isRecentFull compares
                // channel 0 against the same limits.
                int max = (state.isSvMode() ? 48 : (state.isBsMode() ? 20 : 16));
                if (sentHistory.size() > max) sentHistory.remove(sentHistory.size() - 1);
                // The list is updated either way; only a top receipt redraws the rank panel.
                if (isTopReceipt) state.panel.statusPanel.showRankEntries(sentHistory);
            }
        }
    }

    /**
     * Wraps the member and its metadata in a new entry on channel 0.
     */
    public final synchronized void enqueue(Member m, HashMap meta) {
        ChannelState ch = getChannel(0);
        OverlayItem item = new OverlayItem();
        item.model = m;
        item.extras = meta;
        ch.pending.add(item);
    }

    /** A player's own state (a block game's BoardState, say) queued as it is, on channel 0. */
    public final synchronized void enqueue(OverlayItem item) {
        getChannel(0).pending.add(item);
    }

    public final void addToPreview(OverlayItem item) {
        try {
            synchronized (lock) {
                // A repeat key is merged: its y values add up and the entry takes the newer model.
                // For example, an old y of 3 and a new y of 2 leave one entry with y 5.
                OverlayItem existing = takeMatching(recentItems, item);
                if (existing != null) {
                    existing.y += item.y;
                    existing.model = item.model;
                    item = existing;
                }
                recentItems.add(0, item);
                Collections.sort(recentItems, new SortComparator(5));
                // Trimming happens after sorting, so past 50 entries the last one in comparator
                // order is dropped, which need not be the oldest.
                if (recentItems.size() > 50) recentItems.remove(recentItems.size() - 1);

                ViewGroup panel = this.state.panel.statusPanel.findPanelByType("0");
                LinearLayout row =
                        (panel != null && panel.getChildCount() > 0)
                                ? (LinearLayout) panel.getChildAt(0)
                                : null;
                // Clears the first row of panel "0" so showRecentEntries rebuilds it without
                // duplicates; failures are reported, not thrown.
                if (row != null) row.removeAllViews();

                this.state.panel.statusPanel.showRecentEntries();
                this.state.panel.statusPanel.showEntryAvatar(item);
            }
        } catch (Exception e) {
            CrashReporter.instance.report(e, true);
        }
    }

    public final void pickTopTarget(boolean fallbackToPending) {
        // Only runs in Sv mode with a team-mode match panel; otherwise topTarget and targetScores
        // keep their old values.
        if (!state.isSvMode() || state.matchSession.getPanel() == null) return;
        if (!state.matchSession.getPanel().teamMode) return;

        topTarget = null;
        targetScores.clear();

        // With fallbackToPending set and no pending entries, the totals come from recentSends
        // instead.
        ArrayList source = pendingQueue;
        if (fallbackToPending && source.isEmpty()) source = recentSends;

        for (Object obj : source) {
            OverlayItem item = (OverlayItem) obj;
            GroupInfo g = state.teamState.findTeamById(item.model.getJoinedAt());
            if (g == null) continue;
            Integer current = (Integer) targetScores.get(g);
            if (current == null) current = 0;
            targetScores.put(g, current + item.index);
        }

        if (targetScores.isEmpty()) return;

        // best starts at 0, so if every total is negative no key matches and topTarget stays null.
        // On a tie, the first group in HashMap iteration wins, which is not a fixed order.
        int best = 0;
        for (Integer v : (Collection<Integer>) targetScores.values()) {
            if (v > best) best = v;
        }
        for (GroupInfo key : (Set<GroupInfo>) targetScores.keySet()) {
            Integer val = (Integer) targetScores.get(key);
            if (val == null || val != best) continue;
            topTarget = key;
            break;
        }

        // Only without the fallback flag, when source is pendingQueue, are entries outside the
        // winning group removed; groups are compared by createdAt.
        if (topTarget != null && !fallbackToPending) {
            Iterator it = source.iterator();
            while (it.hasNext()) {
                OverlayItem item = (OverlayItem) it.next();
                GroupInfo g = state.teamState.findTeamById(item.model.getJoinedAt());
                if (g == null || g.createdAt != topTarget.createdAt) {
                    it.remove();
                }
            }
        }
    }

    /**
     * Example: x = -50, minScore 100 and count 4 with 4 columns gives round((0.5 + 1) * 4) = 6. A
     * count under the column count, or no round state, keeps index equal to count.
     */
    public final void computeBaseScore(OverlayItem item) {
        RoundState state = (RoundState) this.state.panel.getCurrentStats();
        if (state != null && item.count >= state.columns) {
            item.index =
                    Math.round(
                            (((float) Math.abs(item.x) / state.minScore) + 1.0f) * item.count);
        } else {
            item.index = item.count;
        }
    }

    /**
     * The division comes before the doubling: x 30, scale 60 and count 4 give round((0.5 * 2 + 1)
     * * 4) = 8. A null state leaves index unchanged.
     */
    public final void computeLinearScore(OverlayItem item) {
        app.game.BoardState boardState =
                (app.game.BoardState) state.panel.getCurrentStats();
        if (boardState != null) {
            item.index =
                    Math.round(
                            (((float) Math.abs(item.x) / boardState.scale * 2.0f) + 1.0f)
                                    * item.count);
        }
    }

    /**
     * Same formula with a factor of 3: x 20, scale 60 and count 3 give round((1 + 1) * 3) = 6.
     */
    public final void computeDoubleScore(OverlayItem item) {
        BoardSnapshot boardState = (BoardSnapshot) state.panel.getCurrentStats();
        if (boardState != null) {
            item.index =
                    Math.round(
                            (((float) Math.abs(item.x) / boardState.scale * 3.0f) + 1.0f)
                                    * item.count);
        }
    }

    /**
     * Same factor-3 formula, read from the other board state type; a null state leaves index
     * unchanged.
     */
    public final void computeTripleScore(OverlayItem item) {
        app.game2.BoardState boardState =
                (app.game2.BoardState) state.panel.getCurrentStats();
        if (boardState != null) {
            item.index =
                    Math.round(
                            (((float) Math.abs(item.x) / boardState.scale * 3.0f) + 1.0f)
                                    * item.count);
        }
    }

    /**
     * Beyond the screen being open and in surface mode, the first active mode in the order Bb, Cc,
     * Sv, Bs decides: Bb needs its shared settings filled, and the others need their setup
     * settings active.
     */
    public final boolean isSendAllowed() {
        return !activity.screen.closing
                && state.isSurfaceMode()
                && (state.isBbMode()
                        || state.isCcMode()
                        || state.isSvMode()
                        || state.isBsMode())
                && (state.isBbMode()
                        ? BroadcastSettingsDialog.sharedSettings.filled
                        : (state.isCcMode()
                                ? state.cameraMode.getOverlay().setupDialog.settings.active
                                : (state.isSvMode()
                                        ? state.screenMode.getSession().dialogs.settings.active
                                        : (state.isBsMode()
                                                ? state.micMode.getController().setupDialog.initialSettings.active
                                                : false))));
    }

    public final synchronized boolean trySend(int priority, boolean forceUnlock, int timeoutMs, QueueCallback callback) {
        try {
            // An unknown priority returns false without creating a channel.
            ChannelState ch = (ChannelState) channels.get(priority);
            if (ch == null) return false;

            if (forceUnlock) ch.busy = false;
            // lastSentTime starts at 0, so a new channel counts as timed out. A busy channel last
            // used 3000 ms ago with a 5000 ms timeout waits; at 6000 ms it sends again.
            boolean timedOut = System.currentTimeMillis() - ch.lastSentTime > timeoutMs;
            if (!ch.pending.isEmpty() && (!ch.busy || timedOut)) {
                ch.busy = true;
                ch.lastSentTime = System.currentTimeMillis();
                // The channel stays busy after polling; only forceUnlock, a timeout, an empty
                // queue or selectBatch frees it.
                callback.accept((OverlayItem) ch.pending.poll());
                return true;
            }

            // Nothing left to send: release the channel
            if (ch.pending == null || ch.pending.isEmpty()) ch.busy = false;
            // Errors from the callback are reported and counted as no send.
            return false;
        } catch (Exception e) {
            CrashReporter.instance.report(e, true);
            return false;
        }
    }

    /**
     * Synchronized on the instance, like trySend, so a batch and a drain step cannot interleave.
     */
    public final synchronized void flushQueue() {
        if (selectBatch()) {
            LiveOverlayController overlay = state.panel.statusPanel;
            FrameLayout panel = overlay.findPanelByType("3");
            if (panel == null) {
                // Panel "3" is created once at the bottom rect and reused on later flushes.
                panel = overlay.createPanel(overlay.computeBottomPanelRect(0), "3", false);
                overlay.attachPanel(panel, "3");
            }
            panel.setVisibility(View.INVISIBLE);
            // INVISIBLE keeps the panel laid out while the kind-0 task is posted to its message
            // queue to start draining channel 1.
            panel.post(new BroadcastTask(this, 0));
        } else if (getChannel(1).pending.isEmpty()) {
            // Reached only when no batch was chosen and channel 1 is drained: the round is marked
            // finished and the next one is scheduled 10 s later.
            state.panel.getCurrentStats().finished = true;
            state.matchSession.refresh();
            state.panel.updateMaxLabel();
            notifyStatus(true);
        }
    }

    /** Marks that the pinned panel got entries it has not slid in yet. */
    public final void setPinnedUpdated(boolean updated) {
        this.pinnedUpdated = updated;
    }

    public final ChannelState getChannel(int priority) {
        // Keys are autoboxed Integers, so get(priority) matches the put below.
        ChannelState ch = (ChannelState) channels.get(priority);
        if (ch == null) {
            ch = new ChannelState();
            ch.pending = new LinkedList();
            channels.put(priority, ch);
        }
        return ch;
    }

    public final ArrayList getPendingList() {
        ChannelState ch = (ChannelState) channels.get(1);
        // Returns a copy of channel 1's queue, or null when the channel is missing or empty, so
        // callers must check for null.
        return (ch == null || ch.pending.isEmpty()) ? null : new ArrayList(ch.pending);
    }

    public final boolean isRecentFull() {
        // True once channel 0 holds more entries than the mode's sent-history cap, for example a
        // 17th entry outside Sv and Bs modes.
        return getChannel(0).pending.size() > (state.isSvMode() ? 48 : (state.isBsMode() ? 20 : 16));
    }

    public final void notifyStatus(boolean followPrevious) {
        // Does nothing unless live mode is on and isSendAllowed holds.
        if (!state.liveEnabled || !isSendAllowed()) return;
        LiveVideoBroadcastActivity act = this.activity;
        if (this.state.panel.hasEnoughCoins()) {
            // The int delay is computed before widening to long. After a finished round the delay
            // is a fixed 10 s; otherwise it is the Bb setting's state or the Cc setting's count in
            // seconds, with 20 s for other modes, so a count of 15 gives 15000 ms.
            act.getHandler().postDelayed(
                    new BroadcastTask(this, 1),
                    followPrevious
                            ? 10000L
                            : ((this.state.isBbMode() ? BroadcastSettingsDialog.sharedSettings.state : (this.state.isCcMode() ? this.state.cameraMode.getOverlay().setupDialog.settings.count : 20)) * 1000));
        } else if (SessionController.isAllowed(this.state.modeCode)) {
            // Without enough balance nothing is scheduled; the message quotes coinCost when the
            // mode code is allowed and ticketCost otherwise.
            act.showMsg(AppUtils.formatString(2131952129, this.state.panel.getCurrentStats().coinCost));
        } else {
            act.showMsg(
                    AppUtils.formatString(2131952212, this.state.panel.getCurrentStats().ticketCost));
        }
    }
}
