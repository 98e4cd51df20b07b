/*
 * Coordinates a next-match queue in a live broadcast, where queued candidates are asked to join
 * and approved for camera. On the broadcaster side, addEntry fills the shared entries stack and
 * starts a repeating timer. joinNextPending advances one waiting candidate, and approveEntry moves
 * a requested candidate into the latest slot; each change goes out through the messenger.
 * handleMessage takes incoming chat messages, acts on host-sent actions and camera messages, and
 * drives the overlay and banner views. A non-null currentEntry blocks refreshOverlay, and turning
 * the feature on or off pins the room, rebuilds the overlay and can announce the new state.
 */
package R;

import android.graphics.Point;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;

import app.broadcast.seats.BroadcastSeatManager;
import app.callback.CallbackRouter;
import app.capture.LiveGiftAnimator;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.DateUtils;
import app.deviceinfo.ViewHelper;
import app.dispatch.UiActionTask;
import app.gifts.PlaceholderClickListener;
import app.media2.CameraRecorder;
import app.storage.ImageLoader;
import app.ui2.DispatchTimerTask;
import app.ui4.AppSession;
import app.util2.StringMathUtils;

import com.mobile.eris.R;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.model.LiveRoom;
import com.mobile.eris.model.Member;
import com.mobile.eris.profile.UpdateUserFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;

public final class NextMatchController {
    /**
     * Candidate cells kept by the broadcaster. The latest slot holds the approved candidate, and
     * neither joinNextPending nor approveEntry advances anyone while it is set.
     */
    public final HistoryStack entries;
    /**
     * Created by the first addEntry and fires every 2 s. reset cancels it and nulls it, so a later
     * addEntry can start a new one.
     */
    public Timer refreshTimer;
    public final LiveVideoBroadcastActivity activity;
    public final LiveBroadcastScreen host;
    /**
     * Sends queue, join, camera and choice messages. It is wired to the same activity and host
     * screen and told whether this user is the host.
     */
    public final MatchCandidateController messenger;
    /**
     * Taken once from host.isHost(); it decides which side of the message exchange this instance
     * plays.
     */
    public final boolean isBroadcaster;
    /**
     * Used as a string store for NEXT_MATCH_NOT_MATCHED_STREAMS, a comma-separated list of room
     * ids.
     */
    public final ImageLoader prefs;
    public AlertDialog dialog;
    public View overlayView;
    public View bannerView;
    /**
     * While non-null, refreshOverlay returns without touching any view. queueMatch sets it;
     * resetEntry and applyEnabled clear it.
     */
    public BattleCell currentEntry;
    /**
     * attachBanner needs both overlaySize and overlayPosition set before it runs, because it reads
     * them to place the banner under the overlay.
     */
    public Point overlaySize;
    public Point overlayPosition;
    /**
     * Cached overlay top margin. refreshOverlay reuses it only while the activity is paused; the
     * first call and any call while the activity is not paused recompute it.
     */
    public Integer topMargin;
    /**
     * Starts from the user profile. showNextMatchDialog forces it to 20 once the current room is
     * found in the not-matched list, and nothing sets it back.
     */
    public int waitSeconds;
    /**
     * Monitor held by queueMatch on top of the instance lock. resetEntry locks the entries stack
     * instead.
     */
    public final Object lock;
    public Long pendingId;

    public NextMatchController(LiveVideoBroadcastActivity activity, LiveBroadcastScreen host) {
        this.entries = new HistoryStack();
        this.bannerView = null;
        this.dialog = null;
        this.waitSeconds = AppSession.instance.userProfile.getWaitSeconds();
        this.topMargin = null;
        this.pendingId = null;
        this.lock = new Object();
        this.activity = activity;
        this.host = host;
        MatchCandidateController controller = new MatchCandidateController();
        new ArrayList<>();
        new ArrayList<>();
        controller.controller = activity;
        controller.broadcastScreen = host;
        controller.isSelf = host.isHost();
        this.messenger = controller;
        this.isBroadcaster = host.isHost();
        this.prefs = (ImageLoader) MainActivity.appState.imageLoader;
    }

    /**
     * Inflates the banner once and places it under the overlay. x is the overlay's x plus 2 dp,
     * the width matches the overlay, and y is the overlay's bottom plus a 15 dp gap, or 55 dp for
     * the broadcaster. At density 2, with the overlay at y 100 px and 400 px tall, a broadcaster
     * gets y = 100 + 400 + 110 = 610 px. The height runs down to the choice list's on-screen top,
     * so a list top at 1500 px gives 890 px.
     */
    public static void attachBanner(NextMatchController nextMatchController) {
        LiveVideoBroadcastActivity liveVideoBroadcastActivity = nextMatchController.activity;
        RelativeLayout relativeLayout = (RelativeLayout) liveVideoBroadcastActivity.findViewById(R.id.scrollchat_layout);
        if (nextMatchController.bannerView != null) {
            return;
        }

        // Only the pager view found inside the inflated layout is kept, and it is added at index 0
        // of the chat layout.
        nextMatchController.bannerView = liveVideoBroadcastActivity.getLayoutInflater().inflate(R.layout.layout_nextmatch_banner, (ViewGroup) null).findViewById(R.id.pager_nmclist);

        int gap = AppUtils.dpToPx(liveVideoBroadcastActivity, 15);
        ViewHelper.addViewAt(0, nextMatchController.bannerView, relativeLayout);
        nextMatchController.bannerView.setX(nextMatchController.overlayPosition.x + AppUtils.dpToPx(liveVideoBroadcastActivity, 2));
        nextMatchController.bannerView.getLayoutParams().width = nextMatchController.overlaySize.x;
        if (nextMatchController.isBroadcaster) {
            gap += AppUtils.dpToPx(liveVideoBroadcastActivity, 40);
        }
        nextMatchController.bannerView.setY(nextMatchController.overlayPosition.y + nextMatchController.overlaySize.y + gap);
        int[] location = new int[2];
        liveVideoBroadcastActivity.findViewById(R.id.choicelist_layout).getLocationOnScreen(location);
        nextMatchController.bannerView.getLayoutParams().height = location[1] - ((int) nextMatchController.bannerView.getY());
    }

    /**
     * Moves at most one candidate forward per call. Nothing happens while a candidate is latest or
     * while any cell is in state 1 or 2. Otherwise the first selected cell in state 0 moves to
     * state 1 and gets the current time stamped on it.
     */
    public static void joinNextPending(NextMatchController nextMatchController) {
        HistoryStack historyStack = nextMatchController.entries;
        if (historyStack.latest != null) {
            return;
        }
        // Only one candidate may be requested or joining at a time
        int i = 0;
        while (i < historyStack.size()) {
            int state = ((BattleCell) historyStack.get(i)).index;
            if (state == 1 || state == 2) {
                return;
            } else {
                i++;
            }
        }
        for (int i3 = 0; i3 < historyStack.size(); i3++) {
            BattleCell battleCell = (BattleCell) historyStack.get(i3);
            if (battleCell.selected && battleCell.index == 0) {
                battleCell.index = 1;
                battleCell.userId = DateUtils.currentTimeMillis();
                Member member = battleCell.player;
                // The candidate's chat message is deleted from the host screen before the joining
                // notice goes out.
                nextMatchController.host.deleteMessage(member, false, false);
                MatchCandidateController matchCandidateController = nextMatchController.messenger;
                matchCandidateController.getClass();
                try {
                    StringBuffer stringBuffer = new StringBuffer();
                    // The joining notice is sent first and the full queue after it. A failure
                    // building the notice is logged, and the queue is still sent.
                    MatchCandidateController.appendCandidateXml(stringBuffer, member, "joining");
                    matchCandidateController.broadcastScreen.chatCommandHandler.sendRequestUpdate(stringBuffer.toString());
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                matchCandidateController.sendQueue(historyStack);
                return;
            }
        }
    }

    /**
     * Builds the path media root/Nextmatch/nextmatch_<id>.jpg, so id 42 gives nextmatch_42.jpg. If
     * the folder is missing and cannot be created, the file goes straight into the media root.
     */
    public static File getNextMatchImageFile(Long l) {
        StringBuilder sb = new StringBuilder("nextmatch_");
        sb.append(l);

        File mediaRootDir = CameraRecorder.getMediaRoot();
        File file = new File(mediaRootDir, "/Nextmatch/");
        if (!file.exists() && !file.mkdirs()) {
            file = mediaRootDir;
        }
        return new File(file, StringMathUtils.concatPair(sb.toString(), ".jpg"));
    }

    /**
     * An unknown id is ignored and nothing is sent. Otherwise the cell is dropped, the shorter
     * queue is broadcast, and the join for that player is cancelled.
     */
    public final void removeEntry(Long joinedAt) {
        BattleCell battleCellFindEntry = this.findEntry(joinedAt);
        if (battleCellFindEntry != null) {
            this.entries.remove(battleCellFindEntry);
        } else {
            return;
        }

        HistoryStack historyStack = this.entries;
        MatchCandidateController matchCandidateController = this.messenger;
        matchCandidateController.sendQueue(historyStack);
        matchCandidateController.cancelJoin(battleCellFindEntry.player);
    }

    /**
     * For the broadcaster, a member already in the queue is marked state 3, but only while some
     * candidate holds the latest slot. The member then becomes currentEntry, which freezes
     * refreshOverlay, and a UI task is posted to run 300 ms later.
     */
    public final synchronized void queueMatch(Member member) {
        BattleCell battleCell;

        synchronized (this.lock) {
            if (this.isBroadcaster && (battleCell = this.findEntry(member.getJoinedAt())) != null && this.entries.latest != null) {
                battleCell.index = 3;
            }

            this.currentEntry = new BattleCell();
            this.currentEntry.player = member;
            synchronized (this.lock) {
                UiTask uiTask = new UiTask(this, 20);
                this.activity.getHandler().postDelayed(uiTask, 300L);
            }

            return;
        }
    }

    /**
     * Moves a cell from state 1 to state 2, stamps the time and makes it latest, but only when no
     * candidate is latest yet. The messenger always sends the result, so an unknown id, a filled
     * slot or a cell in any other state reports false.
     */
    public final synchronized void approveEntry(Long entryId) {
        BattleCell battleCell = findEntry(entryId);
        boolean success = false;

        if (battleCell != null && this.entries.latest == null) {
            if (battleCell.index == 1) {
                battleCell.index = 2;
                battleCell.userId = DateUtils.currentTimeMillis();
                this.entries.latest = battleCell;
                success = true;
            }
        }

        MatchCandidateController controller = this.messenger;
        controller.sendCameraResult(entryId, success);
    }

    /**
     * A rejection, or notMatchEvent set, stops the countdown and refreshes the participant list.
     * The choice is always sent. The host's profile is loaded only when matched is true and
     * notMatchEvent is false.
     */
    public final synchronized void updateMatch(LiveRoom room, boolean matched, boolean notMatchEvent) {
        try {
            int i2 = -1;

            if (!matched || notMatchEvent) {
                this.cancelCountdown();
                this.host.layoutManager.refreshParticipantList();
                i2 = 0;
            }

            MatchCandidateController controller = this.messenger;
            controller.sendChoice(room, matched);

            if (i2 != 0) {
                Long hostId = room.getHostId();
                CallbackRouter callbackRouter = new CallbackRouter(hostId, 16);
                this.activity.loadProfile(hostId, true, callbackRouter);
            }
        } catch (Exception exc) {
            CrashReporter.instance.logError(exc, true);
        }
    }

    /**
     * Clears the latest slot and currentEntry before calling refreshOverlay, because a non-null
     * currentEntry would make it return without redrawing. The receiver's cell is removed if it is
     * present.
     */
    public final void resetEntry(Long receiver) {
        BattleCell battleCell;
        // Locks the entries stack, not the instance or the lock object that queueMatch and
        // approveEntry hold.
        synchronized (this.entries) {
            this.cancelCountdown();
            this.entries.latest = null;
            this.currentEntry = null;

            battleCell = this.findEntry(receiver);
            if (battleCell != null) {
                this.entries.remove(battleCell);
            }

            this.refreshOverlay((CallbackRouter) null);
        }
    }

    /**
     * A broadcaster ignores calls that do not announce, such as the enabledisable messages
     * handleMessage passes with announce false. On that side only its own announced toggles take
     * effect.
     */
    public final void setEnabled(boolean enabled, boolean announce) {
        if (this.isBroadcaster && !announce) {
            return;
        }
        applyEnabled(enabled, announce, null);
    }

    public final void applyEnabled(boolean enabled, boolean announce, CallbackRouter callbackRouter) {
        LiveBroadcastScreen liveVideoBroadcastScreen = this.host;
        // Turning on hides the seat layer when it is active and otherwise clears the queue, then
        // adjusts the guest list and panel controllers. Turning off just clears the queue.
        if (enabled) {
            if (((BroadcastSeatManager) liveVideoBroadcastScreen.getInteractiveLayer()).enabled) {
                ((BroadcastSeatManager) liveVideoBroadcastScreen.getInteractiveLayer()).hideSeats(false);
            } else {
                reset();
            }

            if (liveVideoBroadcastScreen.getGuestListController().hasActiveOverlay()) {
                liveVideoBroadcastScreen.getGuestListController().applyModeChange(1, true);
            }

            if (!liveVideoBroadcastScreen.getPanelController().isActive()) {
                liveVideoBroadcastScreen.getPanelController().setActive(false, true);
            }
        } else {
            reset();
        }
        // The room's pinned flag is the on/off state that isEnabled and refreshOverlay read, so it
        // is set before the overlay is rebuilt below.
        liveVideoBroadcastScreen.room.setPinned(enabled);
        View view = this.bannerView;
        MatchCandidateController matchCandidateController = this.messenger;
        matchCandidateController.getClass();
        // Whatever the new state, the banner's candidate views are cleared and any countdown is
        // stopped. currentEntry is nulled so refreshOverlay can redraw.
        MatchCandidateController.clearCandidates(view);
        liveVideoBroadcastScreen.audioState = 406;
        liveVideoBroadcastScreen.updateAudioIcon(false);
        cancelCountdown();
        this.currentEntry = null;
        refreshOverlay(callbackRouter);

        // The announced value is read back from the room, not taken from enabled, giving for
        // example <nm_action>enabledisable</nm_action><nm_enabled>true</nm_enabled>.
        if (announce) {
            StringBuffer stringBuffer = new StringBuffer("<nm_action>enabledisable</nm_action>");
            ChatOverlayPanel currentRoom = matchCandidateController.broadcastScreen;
            boolean pinned = currentRoom.room.isPinned();
            currentRoom.chatCommandHandler.sendRequestUpdate(stringBuffer.append("<nm_enabled>" + pinned + "</nm_enabled>").toString());
        }

        LiveVideoBroadcastActivity activity = this.activity;
        ImageView imageView = (ImageView) activity.findViewById(R.id.livevideo_nextmatch_action_image);

        // Only viewers get the action icon switched. The down icon is tinted with the general
        // color, and the up icon has its tint cleared.
        if (!this.isBroadcaster) {
            if (enabled) {
                imageView.clearColorFilter();
                imageView.setImageDrawable(activity.getDrawable(R.drawable.ic_nextmatch_up));
            } else {
                imageView.setColorFilter(activity.getResources().getColor(R.color.livevideo_general_color));
                imageView.setImageDrawable(activity.getDrawable(R.drawable.ic_nextmatch_down));
            }
        }
    }

    /**
     * Counts selected cells still in state 0 and maps the count to an interval: over 10 gives 15
     * s, over 5 gives 30 s, over 3 gives 45 s, over 1 gives 60 s, and anything less gives 90 s.
     * With 4 waiting, 4 > 3 gives 45000 ms; with 0 or 1 waiting it is 90000 ms.
     */
    public final long getCheckIntervalMs() {
        // Poll faster the more candidates are waiting in the queue
        int i = 0;
        for (int i2 = 0; i2 < this.entries.size(); i2++) {
            BattleCell battleCell = (BattleCell) this.entries.get(i2);
            if (battleCell.selected && battleCell.index == 0) {
                i++;
            }
        }

        if (i > 10) {
            return 15000L;
        }

        if (i > 5) {
            return 30000L;
        }

        if (i > 3) {
            return 45000L;
        }

        if (i > 1) {
            return 60000L;
        }

        return 90000L;
    }

    /**
     * Linear search on the member's joinedAt that returns the first match or null. The argument
     * must not be null, since equals is called on it.
     */
    public final BattleCell findEntry(Long joinedAt) {
        for (int i = 0; i < this.entries.size(); i++) {
            BattleCell battleCell = (BattleCell) this.entries.get(i);
            if (joinedAt.equals(battleCell.player.getJoinedAt())) {
                return battleCell;
            }
        }

        return null;
    }

    /**
     * The feature's on/off state lives in the room's pinned flag, not in this controller.
     */
    public final boolean isEnabled() {
        return this.host.room.isPinned();
    }

    /**
     * Clears and rebuilds the view pager area on each call unless a currentEntry is active. When
     * the feature is on, the overlay is inflated, sized to the layout manager's tile and given its
     * top margin, and its final placement runs in a task posted after layout. When it is off, the
     * banner's candidates are cleared, and a banner that has a parent is detached and nulled so
     * attachBanner can create it again.
     */
    public final void refreshOverlay(CallbackRouter callbackRouter) {
        ImageView imageView;
        ChatOverlayPanel liveVideoBroadcastScreen = this.host;
        LiveVideoBroadcastActivity activity = this.activity;
        
        try {
            if (this.currentEntry != null) {
                return;
            }
            RelativeLayout relativeLayout = (RelativeLayout) activity.findViewById(R.id.livevideo_viewpager_layout);
            relativeLayout.removeAllViews();
            imageView = null;
            if (isEnabled()) {
                this.overlayView = activity.getLayoutInflater().inflate(R.layout.layout_nextmatch_overlay, relativeLayout).findViewById(R.id.nextmatch_overlay);

                LiveVideoLayoutManager conversationBannerManager = liveVideoBroadcastScreen.layoutManager;
                conversationBannerManager.getClass();
                LiveVideoLayoutManager.setMediaOverlay(this.overlayView, true);
                conversationBannerManager.repositionPlayerView(this.overlayView, false, false);
                conversationBannerManager.applyOverlayMargin(this.overlayView, true);

                if (this.overlayView.getLayoutParams() != null) {
                    // The first call always computes the margin. After that it is recomputed on
                    // every call made while the activity is not paused.
                    if (this.topMargin == null || !activity.isPaused()) {
                        this.topMargin = liveVideoBroadcastScreen.layoutManager.computeTopOffset();
                    }
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.overlayView.getLayoutParams();
                    layoutParams.topMargin = this.topMargin;
                    Point point = liveVideoBroadcastScreen.layoutManager.computeTileSize(true);
                    layoutParams.width = point.x;
                    layoutParams.height = point.y;

                    this.overlayView.setLayoutParams(layoutParams);
                }

                // Viewers get a join label and a click handler on the whole overlay. The
                // broadcaster instead gets a 30 dp close icon, which is handed to the posted task
                // along with the container.
                if (!this.isBroadcaster) {
                    ((TextView) this.overlayView.findViewById(R.id.text_nextmatch_action)).setText(AppUtils.getString(R.string.NEXTMATCH_ACTION_TEXT_JOIN));
                    this.overlayView.setOnClickListener(new DialogButtonListener(this, 2));
                } else {
                    imageView = new ImageView(activity);
                    int closeSize = AppUtils.dpToPx(activity, 30);
                    RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(closeSize, closeSize);
                    imageView.setLayoutParams(layoutParams2);
                    imageView.setImageDrawable(activity.getDrawable(R.drawable.ic_left_close));
                    imageView.setOnClickListener(new DialogButtonListener(this, 1));
                }
                
                this.overlayView.post(new UiActionTask(this, relativeLayout, imageView, callbackRouter, 2));
            } else {
                this.messenger.getClass();
                MatchCandidateController.clearCandidates(this.bannerView);
                if (this.bannerView != null) {
                    if (this.bannerView.getParent() != null) {
                        ((RelativeLayout) this.bannerView.getParent()).removeView(this.bannerView);
                        this.bannerView = null;
                    } else {
                        return;
                    }
                } else {
                    return;
                }
            }
        } catch (Exception con) {
            CrashReporter.instance.logError(con, true);
        }
    }

    /**
     * Only the broadcaster adds cells, and a member whose joinedAt is already queued is skipped.
     * New cells start selected in state 0. The first add starts the refresh timer with no delay
     * and a 2 s period, and each add sends the updated queue.
     */
    public final void addEntry(Member member) {
        if (this.isBroadcaster && this.findEntry(member.getJoinedAt()) == null) {
            BattleCell battleCell = new BattleCell();
            battleCell.selected = true;
            battleCell.index = 0;
            battleCell.player = member;
            this.entries.add(battleCell);

            // Synchronized on the instance so two concurrent adds cannot both create a timer.
            synchronized (this) {
                if (this.refreshTimer == null) {
                    this.refreshTimer = new Timer();
                    this.refreshTimer.scheduleAtFixedRate(new DispatchTimerTask(this, 4), 0L, 2000L);
                }
            }

            this.messenger.sendQueue(this.entries);
        }
    }

    /**
     * Parses the action tag and checks whether the sender is the room host; if parsing throws, the
     * message is logged and dropped. Host messages drive enabledisable, choice, queue, joining and
     * cancelJoin. Camera messages are handled afterwards, so an exception in the first block also
     * skips them.
     */
    public final void handleMessage(String message, Long senderLong) {
        String tagValue;
        boolean isMine;

        ChatOverlayPanel screen = this.host;
        try {
            tagValue = AppUtils.getTagValue(message, "<nm_action>");
            isMine = senderLong.equals(screen.room.getHostId());
        } catch (Exception exc) {
            CrashReporter.instance.logError(exc, true);
            return;
        }

        boolean isBroadcaster = this.isBroadcaster;

        MatchCandidateController matchCandidateController;
        try {
            if (isMine) {
                ArrayList tagList = null;
                if ("enabledisable".equals(tagValue)) {
                    // Passes announce false, so a broadcaster instance ignores this in setEnabled.
                    this.setEnabled("true".equals(AppUtils.getTagValue(message, "<nm_enabled>")), false);
                } else if ("choice".equals(tagValue)) {
                    Long profileId = Long.parseLong(AppUtils.getTagValue(message, "<nm_profileid>"));
                    boolean matched = "true".equals(AppUtils.getTagValue(message, "<nm_matched>"));

                    matchCandidateController = this.messenger;
                    matchCandidateController.getClass();
                    LiveRoom room = MatchCandidateController.buildProfileRecord(MatchCandidateController.parseCandidate(message));

                    // isSelf is true when the choice names this user, compared against the current
                    // user's getLastSeen value.
                    boolean isSelf = profileId.equals(AppSession.instance.currentUser.getLastSeen());

                    // On a match, the chosen user loads the host's profile and the comma-separated
                    // tags become a list. While the activity is not paused, a UI task is posted on
                    // the main looper, but only when the gift animator's activity is a broadcast
                    // activity.
                    if (matched) {
                        if (isSelf) {
                            CallbackRouter callbackRouter = new CallbackRouter(senderLong, 16);
                            this.activity.loadProfile(senderLong, true, callbackRouter);
                        }

                        String tags = AppUtils.getTagValue(message, "<nm_tags>");
                        ArrayList arrayList = new ArrayList();

                        if (!AppUtils.isNullOrEmpty(tags)) {
                            String[] split = tags.split(",");
                            for (String tag : split) {
                                arrayList.add(tag);
                            }
                        }
                        tagList = arrayList;

                        if (!this.activity.isPaused()) {
                            MultiModeCallback callback = new MultiModeCallback(this, profileId, 2);
                            LiveGiftAnimator liveVideoMessageStore = screen.giftAnimator;
                            LiveRoom liveVideoRoom = screen.room;
                            MatchCandidateController.joinCommaSeparated(arrayList);
                            try {
                                if (liveVideoMessageStore.activity instanceof LiveVideoBroadcastActivity) {
                                    Handler handler = new Handler(Looper.getMainLooper());
                                    UiActionTask uiActionTask = new UiActionTask(liveVideoMessageStore, liveVideoRoom, room, callback, 4);
                                    handler.post(uiActionTask);
                                }
                            } catch (Exception exc2) {
                                CrashReporter.instance.logError(exc2, true);
                            }
                        }
                    } else {
                        this.cancelCountdown();
                    }

                    // Only the chosen user and the broadcaster report the outcome; tagList stays
                    // null for a rejection.
                    if (isSelf || isBroadcaster) {
                        matchCandidateController.reportMatch(room, matched, tagList);
                    }

                    // A rejected user records this room. The stored list is copied up to its first
                    // 11 entries, and the room id is put in front if it was not among them. With
                    // 7,8 stored and room 9, the new value is 9,7,8, with a trailing comma.
                    if (isSelf && !matched) {
                        String string = this.prefs.getString("NEXT_MATCH_NOT_MATCHED_STREAMS");
                        StringBuilder sb = new StringBuilder();
                        boolean listed = false;

                        if (string != null) {
                            String[] split2 = string.split(",");
                            if (split2 != null && split2.length > 0) {
                                int i = 0;
                                for (String streamId : split2) {
                                    if (streamId != null && streamId.equals(String.valueOf(screen.room.getRoomId()))) {
                                        listed = true;
                                    }

                                    sb.append(streamId + ",");
                                    i++;
                                    // i counts the entries already appended, so the loop stops
                                    // after the eleventh.
                                    if (i > 10) {
                                        break;
                                    }
                                }
                            }
                        }

                        if (!listed) {
                            sb.insert(0, screen.room.getRoomId() + ",");
                        }

                        this.prefs.putString("NEXT_MATCH_NOT_MATCHED_STREAMS", sb.toString());
                    }
                }

                if ("queue".equals(tagValue)) {
                    MatchCandidateController matchCandidateController2 = this.messenger;
                    matchCandidateController2.refreshCandidates(this.bannerView, message);
                } else if ("joining".equals(tagValue)) {
                    MatchCandidateController matchCandidateController3 = this.messenger;
                    matchCandidateController3.getClass();
                    matchCandidateController3.showCandidateProfile(MatchCandidateController.parseCandidate(message));
                } else if ("cancelJoin".equals(tagValue)) {
                    MatchCandidateController matchCandidateController4 = this.messenger;
                    matchCandidateController4.getClass();
                    matchCandidateController4.updateStatusLabel(MatchCandidateController.parseCandidate(message));
                }
            }
        } catch (Exception exc3) {
            CrashReporter.instance.logError(exc3, true);
            return;
        }

        try {
            // Camera requests are handled from any sender; other camera messages only from the host.
            if ("camera".equals(tagValue)) {
                Long profileId = Long.parseLong(AppUtils.getTagValue(message, "<nm_profileid>"));
                String cameraType = AppUtils.getTagValue(message, "<nm_ctype>");

                // Only the broadcaster turns a camera request into an approval attempt. Other
                // camera messages are acted on only by the user they name, when the host sent them.
                if ("requested".equals(cameraType) && isBroadcaster) {
                    approveEntry(profileId);
                } else if (isMine && AppSession.instance.currentUser.getLastSeen().equals(profileId)) {
                    // The interval starts as this device's queue-based value and is replaced by
                    // <nm_time> when the host sends one.
                    long intervalMs = getCheckIntervalMs();
                    String time = AppUtils.getTagValue(message, "<nm_time>");

                    if (!AppUtils.isNullOrEmpty(time)) {
                        intervalMs = Long.parseLong(time);
                    }
                    if ("approved".equals(cameraType)) {
                        LiveVideoLayoutManager conversationBannerManager = screen.layoutManager;
                        conversationBannerManager.startBroadcast(conversationBannerManager.activity.broadcasterService, false, intervalMs);
                    } else if ("rejected".equals(cameraType)) {
                        screen.layoutManager.stopBroadcast(false);
                    }
                }
            }
        } catch (Exception exc4) {
            CrashReporter.instance.logError(exc4, true);
        }
    }

    /**
     * Shows the help dialog and stores it in the dialog field, replacing any earlier reference.
     */
    public final void showInfoDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity, 2132017575);
        View customView = this.activity.getLayoutInflater().inflate(R.layout.layout_nextmatch_dialog_help, (ViewGroup) null);
        customView.findViewById(R.id.layout_nextmatch_dialog).setOnClickListener(new DialogButtonListener(this, 0));
        builder.setView(customView);
        AlertDialog dialog = builder.create();
        this.dialog = dialog;
        dialog.show();
    }

    /**
     * Shows a snackbar and stops when this user is already a participant. Otherwise, if the
     * current room id is in the stored not-matched list, waitSeconds becomes 20 before the
     * description is formatted. The title shows the formatted coin amount.
     */
    public final void showNextMatchDialog() {
        String streamId;
        ChatOverlayPanel liveVideoBroadcastScreen = this.host;
        if (liveVideoBroadcastScreen.layoutManager.isSelfParticipant()) {
            this.activity.showSnackBar(AppUtils.getString(R.string.NEXTMATCH_ALREADY_JOINED));
            return;
        }

        String string = this.prefs.getString("NEXT_MATCH_NOT_MATCHED_STREAMS");
        if (string != null) {
            String[] split = string.split(",");
            if (split != null) {
                int i = 0;
                int i2 = split.length > 0 ? split.length : 0;
                while (true) {
                    if (i >= i2) {
                        break;
                    }
                    streamId = split[i];
                    if (streamId != null && streamId.equals(String.valueOf(liveVideoBroadcastScreen.room.getRoomId()))) {
                        this.waitSeconds = 20;
                        break;
                    }
                    i++;
                }
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity, 2132017575);
        View inflate = this.activity.getLayoutInflater().inflate(R.layout.layout_nextmatch_dialog, (ViewGroup) null);

        TextView textView = (TextView) inflate.findViewById(R.id.text_nm_menu_title);
        Object[] objArr = new Object[1];
        objArr[0] = UpdateUserFragment.getInstance().getFormattedCoinAmount();
        textView.setText(AppUtils.getString(R.string.NEXTMATCH_TITLE, objArr));
        inflate.findViewById(R.id.image_nm_help).setOnClickListener(new PlaceholderClickListener(14));
        TextView textView2 = (TextView) inflate.findViewById(R.id.text_nm_menu_desc);
        Object[] objArr2 = new Object[1];
        objArr2[0] = Integer.valueOf(this.waitSeconds);
        textView2.setText(AppUtils.getString(R.string.NEXTMATCH_FOR_MODAL_DESC_2, objArr2));
        ((AppCompatButton) inflate.findViewById(R.id.button_startnextmatch)).setOnClickListener(new DialogButtonListener(this, 3));
        builder.setView(inflate);
        AlertDialog dialog = builder.create();
        this.dialog = dialog;
        dialog.show();
    }

    /**
     * Cancels the current entry's countdown timer and clears it, so a second call finds nothing to
     * cancel. Without a current entry it does nothing.
     */
    public final void cancelCountdown() {
        if (this.currentEntry != null) {
            CountDownTimer countDownTimer = this.currentEntry.renderer;
            if (countDownTimer != null) {
                countDownTimer.cancel();
                this.currentEntry.renderer = null;
            }
        }
    }

    /**
     * Teardown for the broadcaster only; on a viewer it does nothing. It refreshes the participant
     * list, clears pending join requests and updates the badge, empties the queue and latest slot,
     * and cancels the refresh timer. An exception stops the remaining steps and is logged.
     */
    public final void reset() {
        HistoryStack historyStack = this.entries;
        ChatOverlayPanel liveVideoBroadcastScreen = this.host;
        try {
            if (this.isBroadcaster) {
                LiveVideoLayoutManager conversationBannerManager = liveVideoBroadcastScreen.layoutManager;
                if (conversationBannerManager != null) {
                    conversationBannerManager.refreshParticipantList();
                }

                ArrayList arrayList = liveVideoBroadcastScreen.joinRequests;
                if (arrayList != null) {
                    arrayList.clear();
                }
                liveVideoBroadcastScreen.updateFriendBadge();
                historyStack.clear();
                historyStack.latest = null;

                if (this.refreshTimer != null) {
                    this.refreshTimer.cancel();
                    this.refreshTimer = null;
                }
            }
        } catch (Exception exc) {
            CrashReporter.instance.logError(exc, true);
        }
    }

    /**
     * Sends a camera request naming profileId, for example
     * <nm_action>camera</nm_action><nm_ctype>requested</nm_ctype><nm_profileid>42</nm_profileid>.
     * A broadcaster that receives it calls approveEntry.
     */
    public final void requestCamera(Long profileId) {
        MatchCandidateController matchCandidateController = this.messenger;
        matchCandidateController.getClass();
        StringBuffer stringBuffer = new StringBuffer("<nm_action>camera</nm_action><nm_ctype>requested</nm_ctype>");
        stringBuffer.append("<nm_profileid>" + profileId + "</nm_profileid>");

        matchCandidateController.broadcastScreen.chatCommandHandler.sendRequestUpdate(stringBuffer.toString());
    }
}
