/*
 * Runs the games of a live broadcast screen for both the host and the viewers. The constructor
 * wires one controller per mode. The word game and the puzzle share one manager, BB sits behind
 * GameHost, and CC, SV and BS each sit behind a ControllerHolder. The active or ready flags of
 * these controllers decide which mode counts as live. Hosts open a setup dialog through
 * showModeDialog and announce rounds through the bridge. Viewers receive the same rounds in
 * handleServerMessage, which closes the old mode with applyModeChange and then calls startSession;
 * after such changes the active mode code goes to the chat room and the seat row is re-laid out.
 */
package app.ui3;

import R.LiveBroadcastScreen;
import R.GameCallbacks;

import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;

import app.ui4.LoadCallback;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.ViewHelper;
import app.deviceinfo.ClickActionHandler;
import app.media2.AudioPlayer;
import app.media2.SoundPlayer;
import app.broadcast.ui.ControllerHolder;
import app.broadcast.ui.CoinDialogController;
import app.broadcast.ui.BroadcastController;
import app.broadcast.ui.DialogClickListener;
import app.broadcast.ui.DialogClickListener2;
import app.gifts.GameHandler;
import app.group.RequestType;
import app.roster.TeamJson;
import app.broadcast.team.TeamPanel;
import app.customgame.CustomLevelDialog;
import app.customgame.ModeClickListener;
import app.ui.DismissListener2;
import app.ui.ShowListener;
import app.ui.MatchScreen;
import app.live.ui.GameSetupDialog;
import app.live.ui.LiveBroadcastController;
import app.live.ui.DialogButtonListener;
import app.live.ui.DialogActionListener;
import app.bubble.EventRelay;
import app.bubble.SpriteFrameLoader;
import app.effects.BitmapCache;
import game.board.BoardSnapshot;
import app.game2.BoardState;
import app.levels.BoardLayout;
import app.speech.GameHost;
import app.broadcast.seats.BroadcastSeatManager;
import app.streaming.mux.TaskHandler;

import com.mobile.eris.R;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.model.Member;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;

/**
 * Coordinates the game modes of a live broadcast (WG, PZ, BB, CC, SV, BS):
 * their setup dialogs, the overlay panel, server game messages and the seat layout.
 */
public final class SessionController {

    /**
     * Static, so every instance shares it. When it is null, isAllowed admits only SV and BS.
     * Otherwise a mode passes when its code appears in this string, because the test is
     * String.contains.
     */
    public static String sAllowedModes;

    public final LiveVideoBroadcastActivity activity;
    public final LiveBroadcastScreen host;
    /**
     * Word-game manager. It also owns the puzzle game, and its turnActive flag marks WG as the
     * live mode.
     */
    public final WordGameManager state;
    /**
     * Same object as state.game, so its active flag marks PZ as the live mode.
     */
    public final PuzzleGame overlay;
    /**
     * Holder of the BB mode. Its active flag marks BB as live, and its helpers keep the BB round
     * state that a viewer receives.
     */
    public final GameHost flags;
    /**
     * Camera, screen and mic holders back CC, SV and BS. Their ready flags decide which of these
     * modes is live, and they are checked in this order in setSurfaceVisible and syncModeToServer.
     */
    public final ControllerHolder cameraMode;
    public final ControllerHolder screenMode;
    public final ControllerHolder micMode;
    /**
     * Sends game messages to the server. Its primary is cast to GameCallbacks to build outgoing
     * XML snippets and to read tags from incoming ones.
     */
    public final GameHandler bridge;
    /**
     * Code of the current mode. It is set by startSession and by a viewer's new-game message, and
     * every is..Mode check reads it.
     */
    public String modeCode;
    /**
     * Callback of the running round. It is null until startSession and is replaced by the next
     * call.
     */
    public OverlayCallback matchSession;
    /**
     * Overlay panel for the BB/CC/SV/BS modes; built by {@link #ensurePanel()}.
     */
    public BroadcastOverlayController panel;
    // The game's guest list, shown anchored by the live screen's tooltip helper.
    public final List guestList = new ArrayList();
    /**
     * When set, a hard stop of the game takes its game, control and arena views off the screen
     * (GameCallbacks.setFlags, EventRelay.setFlags).
     */
    public boolean detachViews;
    /**
     * Set from host.isHost(). It guards every host-only send and makes the viewer-only message
     * branches return early.
     */
    public final boolean liveEnabled;
    /**
     * Team list together with its JSON parser and the team panel.
     */
    public final MatchScreen teamState;

    /** Guards dispatching of queued overlay items. */
    public final Object lock = new Object();

    // ── Constructor ────────────────────────────────────────────────────────────
    public SessionController(LiveVideoBroadcastActivity activity, LiveBroadcastScreen host) {
        // Back-references to the activity and host screen are set first, because the manager,
        // holders and team panel built below all keep them.
        this.activity = activity;
        this.host = host;
        {
            // The word-game manager starts with empty guess stacks, score lists and wait-view map,
            // and sound is on. Hints are enabled only where host.isHost() is true.
            WordGameManager manager = new WordGameManager();
            manager.dialog = null;
            manager.overlay = null;
            manager.counts = new int[]{2131100705, 2131100508, 2131100508, 2131100350, 2131100418, 2131100391, 2131100404,
                    2131100371, 2131100522};
            manager.pendingGuesses = new Stack<>();
            manager.completedGuesses = new Stack<>();
            manager.lastWord = null;
            manager.bestScore = 0;
            manager.soundPlayer = new AudioPlayer();
            manager.soundEnabled = true;
            manager.scores = new ArrayList<>();
            manager.pendingViews = new ArrayList<>();
            manager.waitViews = new HashMap<>();
            manager.activity = activity;
            manager.host = host;
            manager.hintsEnabled = host.isHost();
            manager.audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
            manager.screenSize = AppUtils.getScreenSize(activity);
            manager.gridSize = -1;
            manager.levelIndex = 1;
            manager.customLevel = -1;
            {
                // The puzzle keeps a back-reference to the manager as its controller and a store
                // task bound to the activity. It must be put into manager.game before the session
                // task below is built, because that task reads manager.game as its source.
                PuzzleGame game = new PuzzleGame();
                game.textScale = 1.4f;
                game.imageScale = 1.6f;
                game.slots = null;
                game.tiles = new ArrayList<>();
                game.tagKey = 2131363109;
                game.lastPuzzleId = null;
                game.normalSlices = null;
                game.hintSlices = null;
                game.placedTiles = new ArrayList<>();
                game.busy = false;
                game.lastPuzzleCode = null;
                game.lastLevel = -1;
                game.currentPhoto = null;
                game.controller = manager;
                game.activity = activity;
                TaskHandler storeTask = new TaskHandler(14);
                storeTask.target = activity;
                storeTask.context = manager;
                game.store = storeTask;
                manager.game = game;
            }
            {
                TaskHandler sessionTask = new TaskHandler(15);
                sessionTask.target = manager;
                sessionTask.source = manager.game;
                manager.session = sessionTask;
            }
            // overlay and state.game refer to the same puzzle, so overlay.active follows the
            // puzzle mode.
            this.state = manager;
            this.overlay = manager.game;
        }
        {
            // GameHost gets this controller as its session and the activity as its recognizer.
            GameHost gameHost = new GameHost();
            gameHost.session = this;
            gameHost.recognizer = activity;
            this.flags = gameHost;
        }
        {
            // Unlike the screen and mic holders, the camera holder is filled field by field and
            // gets its own lock object.
            ControllerHolder cameraHolder = new ControllerHolder();
            cameraHolder.lock = new Object();
            cameraHolder.options = this;
            cameraHolder.activity = activity;
            this.cameraMode = cameraHolder;
        }
        this.screenMode = new ControllerHolder(this, activity, 2);
        this.micMode = new ControllerHolder(this, activity, 0);
        this.bridge = new GameHandler(this, activity, host);
        // Same check as manager.hintsEnabled, so host-only sends and word-game hints follow the
        // same condition.
        this.liveEnabled = host.isHost();
        {
            // Team state starts with an empty list in host, which a viewer's teamList message
            // later replaces. The team panel is editable only where the activity's screen reports
            // the host.
            MatchScreen matchScreen = new MatchScreen();
            matchScreen.host = new ArrayList<>();
            matchScreen.root = this;
            TeamJson teamJson = new TeamJson();
            teamJson.manager = matchScreen;
            matchScreen.content = teamJson;
            TeamPanel teamPanel = new TeamPanel();
            teamPanel.model = this;
            teamPanel.activity = activity;
            teamPanel.editable = activity.screen.isHost();
            teamPanel.controller = new app.ui3.TaskHandler(activity);
            matchScreen.worker = teamPanel;
            this.teamState = matchScreen;
        }
    }


    /**
     * Whether game sounds play: the overlay's speaker switch (BroadcastOverlayController.speakerOn)
     * is on. Until that switch is set up, no sound plays.
     */
    public final boolean isSoundEnabled() {
        // speakerOn is read through the class name, so every overlay instance shares one switch.
        // Boolean.TRUE.equals counts null as off.
        return Boolean.TRUE.equals(BroadcastOverlayController.speakerOn);
    }

    /**
     * Whether a game mode may be offered. SV and BS are always allowed; other modes
     * must be listed in {@link #sAllowedModes}.
     */
    public static boolean isAllowed(String mode) {
        if ("SV".equals(mode) || "BS".equals(mode)) return true;
        AppUtils.checkValue(mode);
        String allowed = SessionController.sAllowedModes;
        // A null mode or an unset list both mean not allowed. For example, with sAllowedModes set
        // to "WG,PZ", the mode "PZ" passes and "BB" fails.
        if (allowed == null || mode == null) return false;
        return allowed.contains(mode);
    }


    /**
     * Shows a full-screen options dialog with six choice buttons. Each DialogChoiceListener gets
     * this controller, the dialog view and its own index, from 0 to 5.
     */
    public final void showOptionsDialog() {
        LiveVideoBroadcastActivity a = activity;
        try {
            // An open word-game dialog is dismissed first, so it does not stay on screen under the
            // options dialog.
            if (state.dialog != null && state.dialog.isShowing()) state.dialog.dismiss();
            final View view = (View) a.getViewFromLayout(R.layout.livesessionoptionsdlg, null);
            view.findViewById(R.id.session_btn_always).setOnClickListener(new DialogChoiceListener(this, view, 0));
            view.findViewById(R.id.session_btn_mobile).setOnClickListener(new DialogChoiceListener(this, view, 1));
            view.findViewById(R.id.session_btn_wifi).setOnClickListener(new DialogChoiceListener(this, view, 2));
            view.findViewById(R.id.session_btn_roaming).setOnClickListener(new DialogChoiceListener(this, view, 3));
            view.findViewById(R.id.session_btn_auto).setOnClickListener(new DialogChoiceListener(this, view, 4));
            view.findViewById(R.id.btn_suggest).setOnClickListener(new DialogChoiceListener(this, view, 5));
            AlertDialog.Builder builder = new AlertDialog.Builder(a, R.style.FullScreenDialog).setView(view);
            // Nothing is shown while the activity is finishing, which avoids showing a window for
            // a closing activity.
            if (!a.isFinishing()) {
                Dialog d = builder.create();
                // The created dialog is stored as the view's tag, where code that holds only the
                // view can find it.
                view.setTag(d);
                view.measure(0, 0);
                // Dimming is switched off so the broadcast stays visible behind the dialog.
                d.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                final Window w = d.getWindow();
                WindowManager.LayoutParams p = w.getAttributes();
                p.gravity = Gravity.CENTER;
                w.setAttributes(p);
                final int h = AppUtils.dpToPx(a, 276);
                d.show();
                // Size is applied after show(): 90% of the screen width by 276 dp. For a screen
                // 1080 px wide, 1080 * 9 / 10 = 972 px, and the integer division rounds down.
                w.setLayout(AppUtils.getScreenSize(a).x * 9 / 10, h);
            }
        } catch (Exception e) {
            // Any failure, for example a missing view id, is only logged, and no dialog appears.
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Shows or hides the preview of the current game. In the word game it toggles the player strip
     * and the wait view stored under key 0. In BB it toggles the status panel of type "2". Any
     * other mode is left unchanged.
     */
    public final void setPreviewVisible(boolean show) {
        if (state.turnActive) {
            if (state.playerScroll != null)
                if (show) state.playerScroll.setVisibility(View.VISIBLE);
                else state.playerScroll.setVisibility(View.GONE);
            // The map key is boxed Integer 0, so the lookup matches the entry stored under 0.
            Integer pid = 0;
            if (state.waitViews.size() > 0 && state.waitViews.get(pid) != null) {
                View wv = (View) state.waitViews.get(pid);
                if (show) {
                    // A detached wait view is not made visible. The "hiding" tag is cleared either
                    // way.
                    if (wv.getParent() != null) wv.setVisibility(View.VISIBLE);
                    wv.setTag(2131363078, null);
                } else {
                    // The view is tagged "hiding" while it is hidden, and showing it clears the
                    // tag again.
                    wv.setTag(2131363078, "hiding");
                    wv.setVisibility(View.GONE);
                }
                // Returns after the wait view is handled, so nothing else runs for the word game.
                return;
            }
        } else if (isBbMode()) {
            // Needs panel to be set. For BB, startSession builds it through ensurePanel.
            View sv = panel.statusPanel.findPanelByType("2");
            if (sv != null) sv.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    // ── Outgoing broadcast lifecycle ────────────────────────────────────────

    public synchronized void begin(final String mode, OverlayCallback session, LoadCallback onNewBatch) {
        // Starts a session with no new-batch callback. The given onNewBatch is passed on as the
        // load-more callback.
        startSession(mode, session, null, onNewBatch);
    }

    /**
     * Mode and round callback are recorded before anything else, because the is..Mode checks below
     * read modeCode. Panel modes get a panel that is built or reused, receive their two callbacks,
     * and have the panel slid back to margin 0. Then the chat room learns the active mode and the
     * seat row is re-laid out.
     */
    public synchronized void startSession(final String mode, OverlayCallback session, LoadCallback onNewBatch, LoadCallback onLoadMore) {
        modeCode = mode;
        matchSession = session;
        if (isBbMode() || isCcMode() || isSvMode() || isBsMode()) {
            ensurePanel();
            panel.updateControls(onNewBatch, onLoadMore);
            panel.animateToMargin(0);
        }
        syncModeToServer(hasActiveOverlay());
        updateLayout();
    }


    /**
     * Moves the seat row between the vertical and the horizontal container,
     * depending on whether an overlay or the seats are active.
     */
    public final void updateLayout() {
        // The seat row goes horizontal when any game is active or the seat manager is enabled, and
        // vertical otherwise.
        AppCompatActivity a = activity;
        try {
            final boolean horizontal = hasActiveOverlay() || ((BroadcastSeatManager) host.getInteractiveLayer()).enabled;
            // The seat row is looked up by id on each call. Its parent must be a RelativeLayout,
            // either gpVertical or gpHorizontal.
            final LinearLayout src = (LinearLayout) a.findViewById(R.id.liveseats_root);
            final RelativeLayout current = (RelativeLayout) src.getParent();
            // Already in the matching container — nothing to do
            if (current.getId() == R.id.gpVertical && !horizontal && src.getVisibility() == View.GONE) return;
            if (current.getId() == R.id.gpHorizontal
                    && horizontal
                    && src.getVisibility() == View.VISIBLE) return;
            // Swap into the other container
            current.removeAllViews();
            // removeAllViews on the old parent detaches the seat row so it can be added to the
            // other container, and the row's orientation follows the chosen target.
            final RelativeLayout target;
            if (horizontal) {
                src.setOrientation(LinearLayout.HORIZONTAL);
                target = a.findViewById(R.id.gpHorizontal);
            } else {
                src.setOrientation(LinearLayout.VERTICAL);
                target = a.findViewById(R.id.gpVertical);
            }
            // 4 dp of spacing goes to the right of each seat when the row is horizontal and above
            // each seat when it is vertical. The other margin is zeroed, so no spacing from the
            // previous layout is left after a swap.
            final int m = AppUtils.dpToPx(a, 4);
            for (int i = 0; i < src.getChildCount(); i++) {
                // Each child must be a RelativeLayout with LinearLayout params. Any other type
                // throws, and the catch below logs it.
                final LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)
                        ((RelativeLayout) src.getChildAt(i)).getLayoutParams();
                if (horizontal) {
                    lp.rightMargin = m;
                    lp.topMargin = 0;
                } else {
                    lp.topMargin = m;
                    lp.rightMargin = 0;
                }
            }
            // Setting the same params again requests a new layout, so the changed child margins
            // take effect.
            src.setLayoutParams(src.getLayoutParams());
            // The row is added quietly to the chosen container.
            ViewHelper.addViewQuietly(target, src);
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }


    /**
     * Shows or hides the surface view of the active CC, SV or BS player.
     */
    public final void setSurfaceVisible(final View ctx, final boolean visible) {
        try {
            // Only non-WG, non-PZ modes act here. The camera, screen and mic holders are checked
            // in that order, so when several are ready only the first one's surface changes.
            if (isSurfaceMode()) {
                SurfaceView sv = null;
                if (cameraMode.ready)
                    sv = ctx.findViewById(R.id.video_quality_btn);
                else if (screenMode.ready)
                    sv = ctx.findViewById(R.id.wv_webview);
                else if (micMode.ready)
                    sv = ctx.findViewById(R.id.videoquality_btn);
                // If the id is not found under ctx, sv stays null and nothing changes.
                if (sv != null)
                    sv.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        } catch (Exception ex) {
            CrashReporter.instance.logError(ex, true);
        }
    }

    // ── Queued item dispatch ──────────────────────────────────────────────

    /**
     * Host only: sends the queued overlay items through the bridge.
     */
    public synchronized void sendQueuedPlayers() {
        // The method is synchronized on this, and it also holds lock while sending, so two callers
        // never send a list at the same time.
        try {
            // Items are sent only on the host, only in a non-WG, non-PZ game, and only when a
            // panel with current stats exists.
            if (!liveEnabled) return;
            if (!isSurfaceMode()) return;
            if (panel == null || panel.getCurrentStats() == null) return;
            // Recent items first, otherwise a batch taken from the pending queue.
            List<OverlayItem> localPlayers = null;
            ArrayList<OverlayItem> recent = panel.mediaCache.recentSends;
            if (recent != null && !recent.isEmpty()){
                localPlayers = panel.mediaCache.recentSends;
            }
            else if(!panel.mediaCache.pendingQueue.isEmpty()){
                // A batch is taken from the pending queue only when selectBatch succeeds. A false
                // result ends the call without sending.
                if (!panel.mediaCache.selectBatch()) return;
                localPlayers = panel.mediaCache.getPendingList();
            }
            if (localPlayers == null || localPlayers.isEmpty()) return;
            synchronized (lock) {
                for (OverlayItem i : localPlayers) {
                    // Items with height below 1, or already selected, are skipped. For example,
                    // heights 0, 2 and 3 with the last one selected send only the item of height
                    // 2.
                    if (i.height < 1 || i.selected) {
                        continue;
                    }
                    bridge.buyItem(panel.getCurrentStats(), i);
                }
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Closes or resets the current mode, then syncs the mode to the server and
     * updates the outputs and the layout.
     */
    public synchronized void applyModeChange(final int type, final boolean sendReset) {
        // Queued items are sent first, while the old mode's panel and stats are still in place.
        try {
            sendQueuedPlayers();
            boolean rehearsalChanged = false;
            // WG and PZ close through the word manager. Every other mode tells the round callback
            // and the panel whether rehearsalChanged holds, which IndexUtils.matches derives from
            // type against 1 and 4. Callers in this class pass 1 for close, 3 for a new round of
            // the same mode and 4 for a change of mode.
            if ("WG".equals(modeCode) || "PZ".equals(modeCode)) {
                state.closeGame(sendReset);
            } else {
                rehearsalChanged = IndexUtils.matches(1, type)
                        || IndexUtils.matches(4, type);
                if (matchSession != null) matchSession.setFlags(sendReset, rehearsalChanged);
                if (panel != null) panel.resetState(rehearsalChanged);
            }
            // hasActiveOverlay is read after the close, so the room is told null when closing left
            // no mode active.
            syncModeToServer(hasActiveOverlay());
            resetOutputs();
            updateLayout();
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Host only: hides the seats and resets the mute control and the mic panel.
     */
    public final void resetOutputs() {
        // Each output is changed only if it is currently on, so repeated calls change nothing
        // more.
        if (!liveEnabled) return;
        final LiveBroadcastScreen a = host;
        if (((BroadcastSeatManager) a.getInteractiveLayer()).enabled) ((BroadcastSeatManager) a.getInteractiveLayer()).hideSeats(false);
        if (a.muteController.isMuteActive()) a.muteController.setMuteActive(false, true);
        if (a.getMicPanel().isShown()) a.getMicPanel().setShown(false, true);
    }


    /**
     * Builds the overlay panel for BB, CC, SV and BS, or keeps the current one while its overlay
     * view is still attached to a parent. A missing or detached panel is replaced whole: its
     * status panel, queue manager and layout host are created fresh and share this controller, the
     * activity and the host screen.
     */
    public final void ensurePanel() {
        if (panel != null && panel.overlayView != null && panel.overlayView.getParent() != null)
            return;
        BroadcastOverlayController newPanel = new BroadcastOverlayController();
        newPanel.broadcastSession = this;
        {
            newPanel.activity = activity;
            newPanel.layoutHelper = host;
            newPanel.audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        }
        {
            {
                {
                    // The status panel starts with an empty item list and a tick count of 0, and
                    // it loads the slide-in animation once here.
                    LiveOverlayController overlayController = new LiveOverlayController();
                    overlayController.itemList = new ArrayList<>();
                    overlayController.tickCount = 0;
                    overlayController.heightTagKey = 2131364758;
                    overlayController.pendingCount = 2131364760;
                    overlayController.gameState = this;
                    overlayController.activity = activity;
                    overlayController.host = host;
                    overlayController.screenSize = AppUtils.getScreenSize(activity);
                    overlayController.slideAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_in_down);
                    newPanel.statusPanel = overlayController;
                }
                newPanel.mediaCache = new BroadcastQueueManager(this, activity);
                {
                    {
                        // The layout host is a GameHandler that holds this controller, the
                        // activity, the host screen and a GameOverlayController as its extra.
                        GameHandler handler = new GameHandler(7);
                        handler.tertiary = this;
                        handler.owner = activity;
                        handler.secondary = host;
                        GameOverlayController overlayController = new GameOverlayController();
                        overlayController.gameState = this;
                        overlayController.activity = activity;
                        overlayController.sceneHelper = host;
                        handler.extra = overlayController;
                        AppUtils.getScreenSize(activity);
                        newPanel.layoutHost = handler;
                    }
                }
            }
        }
        // panel changes only after the new one is fully built.
        panel = newPanel;
    }

    /**
     * Finishes the current round of the match session.
     *
     * @param active {@code true} to send the queued items first; the session is
     *               paused when {@code false}
     */
    public synchronized void finishSession(final boolean active) {
        try {
            // Returns without effect when no round is running or its panel has already ended.
            if (matchSession == null || matchSession.getPanel().ended) return;
            if (active) {
                sendQueuedPlayers();
            }
            // On a timeout, active is false and the session is paused instead of sending queued
            // items.
            matchSession.setPaused(!active);
            // The value is boxed with Integer.valueOf, so remove takes 0 as an object. On a List,
            // an int argument would remove by position.
            if (panel != null) panel.mediaCache.channels.remove(Integer.valueOf(0));
            if (panel != null) panel.mediaCache.flushQueue();
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    public final WordGameManager getState() {
        return state;
    }

    /**
     * True if any game mode is currently active.
     */
    public final boolean hasActiveOverlay() {
        // Six flags are checked: the word-game turn, the puzzle, BB and the three holders. Any one
        // of them makes a mode count as active.
        return state.turnActive || overlay.active || flags.active
                || cameraMode.ready || screenMode.ready || micMode.ready;
    }

    /**
     * True if an active mode is neither the word game nor the puzzle.
     */
    public final boolean isSurfaceMode() {
        // Covers BB, whose flag lives in flags, as well as CC, SV and BS.
        return hasActiveOverlay() && !state.turnActive && !overlay.active;
    }

    public final boolean isBbMode() {
        return "BB".equals(modeCode);
    }

    public final boolean isBsMode() {
        return "BS".equals(modeCode);
    }

    public final boolean isCcMode() {
        return "CC".equals(modeCode);
    }

    public final boolean isSvMode() {
        return "SV".equals(modeCode);
    }

    /**
     * Host only: tells the viewers that the game was closed.
     */
    // Closes the running game: tells the viewers (closeSession).
    public final void closeGame() { closeSession(); }
    // Refreshes the game by laying out the seat row again for the current overlay state.
    public final void refresh() { updateLayout(); }

    public final void closeSession() {
        // Sent only on the host. The snippet is built by the bridge's GameCallbacks with action
        // "close", and viewers handle it by closing the mode with type 1.
        if (liveEnabled) bridge.sendRawMessage(((GameCallbacks) bridge.primary).buildXml("close", null, false, false));
    }

    // ── Facade routed to bridge / panel ─────────────────────────────────────

    /**
     * Host only: tells the viewers that the round finished, optionally by timeout.
     */
    public final void sendFinish(final boolean sendError) {
        // With sendError true, the message carries timeout "true" and a viewer pauses the round.
        // Otherwise the map stays null and a viewer finishes the round after sending its queued
        // items.
        if (liveEnabled) {
            HashMap map = null;
            if (sendError) {
                map = new HashMap<>();
                map.put("timeout", "true");
            }
            bridge.sendRawMessage(((GameCallbacks) bridge.primary).buildXml("finish", map, false, false));
        }
    }

    /**
     * Announces a new game of the current mode.
     */
    public final void sendAction(final Long keyOpt) {
        // WG and PZ announce only where hints are enabled, and only when tryPurchaseTurn returns
        // false. The snippet is the wg_action "new" tag followed by the wager XML, sent through
        // the host screen's chat command handler.
        if ("WG".equals(modeCode) || "PZ".equals(modeCode)) {
            WordGameManager s = state;
            if (s.hintsEnabled) {
                if (!s.tryPurchaseTurn()) {
                    StringBuffer xml = new StringBuffer("<wg_action>new</wg_action>")
                            .append(s.session.buildWagerXml(true));
                    s.host.chatCommandHandler.sendToServer(keyOpt, xml.toString(), 446);
                }
            }
        } else if (isBbMode() || isCcMode() || isSvMode() || isBsMode()) {
            // Panel modes send the current stats, so panel must already exist.
            BaseState stats = panel.getCurrentStats();
            bridge.sendGameResult(keyOpt, stats);
        }
    }

    public final void sendPlayerState(HashMap playerState) {
        // Sent only in panel modes. The last buildXml flag is true here, unlike close, finish and
        // restart.
        if (isBbMode() || isCcMode() || isSvMode() || isBsMode())
            bridge.sendRawMessage(((GameCallbacks) bridge.primary).buildXml("player", playerState, false, true));
    }

    /**
     * Host only: sends a restart message with the settings of the current game.
     */
    public final void restartRound() {
        // Runs only on the host and only with a panel. The game map starts from fillGameMap and
        // then gains fields for the current mode.
        if (!liveEnabled) return;
        if (panel == null) return;
        BaseState stats = panel.getCurrentStats();
        GameHandler b = bridge;
        GameCallbacks q = (GameCallbacks) b.primary;
        String snippet = null;
        try {
            HashMap game = new HashMap<>();
            q.fillGameMap(stats, game);
            // The mode is read from the GameCallbacks owner, cast to SessionController.
            final SessionController sess = (SessionController) q.owner;
            if (sess.isBbMode()) {
                RoundState bb = (RoundState) stats;
                if (bb.choices != null && bb.choices.size() > 0) {
                    // Block types and row indexes are each joined with commas, and the trailing
                    // comma is removed. Choices A with rows 1 and B with rows 3 give "A,B" and
                    // "1,3".
                    StringBuilder btBuilder = new StringBuilder();
                    StringBuilder bdBuilder = new StringBuilder();
                    for (TileTag btag : (ArrayList<TileTag>) bb.choices) {
                        btBuilder.append(btag.stats.name() + ",");
                        bdBuilder.append(btag.rows + ",");
                    }
                    btBuilder.deleteCharAt(btBuilder.length() - 1);
                    bdBuilder.deleteCharAt(bdBuilder.length() - 1);
                    game.put("blocktypes", btBuilder.toString());
                    game.put("blockdindexes", bdBuilder.toString());
                }
                // Score and timing fields go under the names the restart message carries, each
                // taken from its own RoundState field.
                game.put("bonusPer", bb.minScore);
                game.put("timeoutPer", bb.maxScore);
                game.put("timeoutSec", bb.bonus);
                game.put("scoring", bb.title);
            } else if (sess.isCcMode()) {
                // CC, SV and BS each let their own state object write its fields into the map.
                ControllerHolder h = sess.cameraMode;
                h.getOverlay().matchState.saveState(game);
            } else if (sess.isSvMode()) {
                ControllerHolder h = sess.screenMode;
                h.getSession().publisher.fillStats(game);
            } else if (sess.isBsMode()) {
                ControllerHolder h = sess.micMode;
                h.getController().messageRouter.fillStats(game);
            }
            // The restart snippet is built last, from the filled map.
            snippet = q.buildXml("restart", game, false, false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        b.sendRawMessage(snippet);
    }

    // ── Resource teardown ───────────────────────────────────────────────────

    /**
     * Clears the cached images of the CC, SV and BS games and releases the sounds.
     */
    public final void releaseResources() {
        try {
            // Each cache is cleared in its own try, so a failure in one still lets the others and
            // the sounds be released.
            if (cameraMode != null) try { BitmapCache.recycleAll(); } catch (Exception e) { CrashReporter.instance.logError(e, true); }
            if (screenMode != null) try { app.levels.BitmapCache.recycleAll(); } catch (Exception ex) { CrashReporter.instance.logError(ex, true); }
            if (micMode != null) try { SpriteFrameLoader.clearCache(); } catch (Exception exc) { CrashReporter.instance.logError(exc, true); }
            SoundPlayer.releaseAll();
        } catch (Exception e) { CrashReporter.instance.logError(e, true); }
    }

    /**
     * Hides or shows the panel of the active CC, SV or BS game.
     *
     * @param hide true to hide, false to show
     */
    public final void setOverlayHidden(final boolean hide) {
        try {
            // Only non-WG, non-PZ modes change anything. The layout host's primary view is hidden
            // or shown, and the bottom panel is resized to match. WG and PZ return without
            // changes.
            if (isSurfaceMode()) {
                View panelView = (RelativeLayout) panel.layoutHost.primary;
                if (panelView != null) panelView.setVisibility(hide ? View.GONE : View.VISIBLE);
                panel.statusPanel.resizeBottomPanel();
                return;
            }
            if (state.turnActive) {
                return;
            }
            if (overlay.active) {
                return;
            }
        } catch (Exception e) { CrashReporter.instance.logError(e, true); }
    }

    // ── Incoming-action dispatch ───────────────────────────────────────────

    /**
     * Handles a game message from the server according to its action tag.
     */
    public final void handleServerMessage(Member sender, String snippet) {
        // Action and id are read first. If that parsing fails, the message is logged and dropped.
        GameHandler b = bridge;
        GameCallbacks q = (GameCallbacks) b.primary;
        String acts = null;
        String id = null;
        boolean neww = false;
        try {
            acts = q.extractTag(snippet, "action");
            id = q.extractTag(snippet, "id");
            neww = "new".equals(acts);
        } catch (Exception ex) {
            CrashReporter.instance.logError(ex, true);
            return;
        }
        // sess comes from the bridge's tertiary reference, and all mode checks below go through
        // it.
        final SessionController sess = (SessionController) b.tertiary;
        boolean supportsState = false;
        // Inside this method, this string holds the new mode code and hides the word-game state
        // field.
        String state = null;
        String ot = null;
        app.ui3.TaskHandler parsed = null;
        BaseState sourceHost = null;
        ControllerHolder host1 = null;
        ControllerHolder in = null;
        ControllerHolder out = null;
        GameHost flagSink = null;
        try {
            if (neww) {
                state = q.extractTag(snippet, "type");
                ot = sess.modeCode;
                in = sess.micMode;
                out = sess.screenMode;
                host1 = sess.cameraMode;
                flagSink = sess.flags;
                // The old mode is closed before modeCode changes. Type is 3 when the new type
                // equals the current mode and 4 otherwise; for example, a current CC and a new SV
                // give 4.
                sess.applyModeChange(state.equals(ot) ? 3 : 4, false);
                sess.modeCode = state;
                // parseGame returns a task whose target is the round state of the new game.
                parsed = q.parseGame(snippet);
                sourceHost = (BaseState) parsed.target;
                supportsState = sess.isBbMode();
                // Only viewers start a session here. On the host, the message only closes the old
                // mode and records the code. Each viewer branch hands the parsed state to its
                // holder, then starts a session with a relay on that holder and two
                // ActionCallbacks whose numbers differ by mode.
                if (!supportsState && !sess.liveEnabled) {
                    if (sess.isCcMode()) {
                        host1.getOverlay().dialog = (BoardSnapshot) sourceHost;
                        sess.startSession(state,
                                new EventRelay(host1, 7),
                                new ActionCallback(b, parsed, 3),
                                new ActionCallback(b, parsed, 4));
                    } else if (sess.isSvMode()) {
                        out.getSession().boardState = (BoardState) sourceHost;
                        sess.startSession(state,
                                new EventRelay(out, 18),
                                new ActionCallback(b, parsed, 5),
                                new ActionCallback(b, parsed, 6));
                    } else if (sess.isBsMode()) {
                        in.getController().stateHolder = (app.game.BoardState) sourceHost;
                        sess.startSession(state,
                                new GameCallbacks(in, 24),
                                new ActionCallback(b, parsed, 7),
                                new ActionCallback(b, parsed, 8));
                    }
                } else if (supportsState && !sess.liveEnabled) {
                    // BB keeps the same round state in both of its helpers.
                    flagSink.getPrimaryHelper().state = (RoundState) sourceHost;
                    flagSink.getSecondaryHelper().state = (RoundState) sourceHost;
                    sess.startSession(state,
                            new GameCallbacks(flagSink, 21),
                            new ActionCallback(b, parsed, 1),
                            new ActionCallback(b, parsed, 2));
                }
            } else if ("restart".equals(acts)) {
                // Restart, finish, close and charge are acted on only by viewers.
                if (sess.liveEnabled) return;
                if (sess.isBbMode()) {
                    // BB updates its helper state, and the other panel modes update the round
                    // panel. The round is then reset.
                    q.applyGameUpdate(sess.flags.getPrimaryHelper().state, snippet);
                } else if (sess.isCcMode() || sess.isSvMode() || sess.isBsMode()) {
                    q.applyGameUpdate(sess.matchSession.getPanel(), snippet);
                }
                sess.reset();
            } else if ("finish".equals(acts)) {
                if (sess.liveEnabled) return;
                // A timeout tag of "true" passes false, which pauses the round. Any other value,
                // or no tag, sends queued items and finishes.
                sess.finishSession(!"true".equals(q.extractTag(snippet, "timeout")));
            } else if ("close".equals(acts)) {
                if (sess.liveEnabled) return;
                sess.applyModeChange(1, false);
            } else if ("charge".equals(acts)) {
                if (sess.liveEnabled) return;
                // A non-numeric amount or profile id throws, and the outer catch logs it, so no
                // coins are deducted.
                final int amt = Integer.parseInt(q.extractTag(snippet, "diamond"));
                final Long winProfileId = Long.parseLong(q.extractTag(snippet, "winprofileid"));
                if (sess.panel != null) sess.panel.layoutHost.deductCoins(amt, winProfileId);
            } else if ("bravo".equals(acts)) {
                final BroadcastOverlayController g = sess.panel;
                // Shown only when the message id matches the id of the current game.
                if (g != null && id != null && id.equals(String.valueOf(g.getCurrentStats().id)))
                    sess.panel.statusPanel.showGameObserver(sender, q.extractTag(snippet, "bravo"));
            } else if ("teamList".equals(acts)) {
                String json = q.extractTag(snippet, "teamList");
                MatchScreen mge = sess.teamState;
                    try {
                        // A failed parse keeps the previous team list.
                        mge.host = TeamJson.parseGroups(json);
                    } catch (Exception e) { CrashReporter.instance.logError(e, true); }
            } else if ("teamUpdate".equals(acts)) {
                final long teamId = Long.parseLong(q.extractTag(snippet, "teamId"));
                // valueOf throws on an unknown action type name, and the outer catch then logs and
                // drops the message.
                final RequestType gameActionType = RequestType.valueOf(q.extractTag(snippet, "actionType"));
                final String actionedJson = q.extractTag(snippet, "actionedJson");
                b.handleJoinRequest(sender, teamId, gameActionType, actionedJson);
            } else {
                final BroadcastOverlayController g = sess.panel;
                // Messages for an ended game are dropped.
                if (g != null && !g.getCurrentStats().ended) {
                    // Only CC accepts messages that belong to another game
                    boolean ownGame = id != null && id.equals(String.valueOf(sess.panel.getCurrentStats().id));
                    // && binds tighter than ||, so the test reads: own game in BB, SV or BS, or
                    // any message in CC.
                    if (ownGame && sess.isBbMode()
                            || sess.isCcMode()
                            || ownGame && sess.isSvMode()
                            || ownGame && sess.isBsMode())
                        sess.matchSession.onDataReceived(sender, acts, q.parseNestedTags(snippet));
                }
            }
        } catch (Exception e) { CrashReporter.instance.logError(e, true); }
    }

    /**
     * Resets the match session and the overlay panel for a new round.
     */
    public synchronized void reset() {
        // Queued items are sent before the round callback and panel are reset.
        try {
            sendQueuedPlayers();
            if (matchSession != null) matchSession.reset();
            if (panel != null) {
                // resetState(false) passes false for rehearsalChanged, and the panel slides back
                // to margin 0 for the new round.
                panel.resetState(false);
                panel.animateToMargin(0);
            }
        } catch (Exception e) { CrashReporter.instance.logError(e, true); }
    }

    /**
     * Passes the code of the active mode, or null when none is active, to the chat room.
     */
    public final void syncModeToServer(boolean resumeMode) {
        final LiveBroadcastScreen a = host;
        // Order sets priority: BB, then CC, SV, BS, PZ and WG, and only the first active mode is
        // sent. With resumeMode true but no flag set, no call is made.
        if (resumeMode){
            if (flags.active) a.room.setActiveGame("BB");
            else if (cameraMode.ready) a.room.setActiveGame("CC");
            else if (screenMode.ready) a.room.setActiveGame("SV");
            else if (micMode.ready) a.room.setActiveGame("BS");
            else if (overlay.active) a.room.setActiveGame("PZ");
            else if (state.turnActive) a.room.setActiveGame("WG");
        }
        else a.room.setActiveGame(null);
    }

    /**
     * Opens the settings dialog of the given mode.
     *
     * @param name the selected mode code
     */
    public final void showModeDialog(final String name) {
        // WG and PZ open the word manager's create dialog only where hints are enabled, passing
        // true for the puzzle.
        if ("WG".equals(name)) {
            if (state.hintsEnabled) state.showCreateDialog(false);
        } else if ("PZ".equals(name)) {
            if (state.hintsEnabled) state.showCreateDialog(true);
        } else if ("BB".equals(name)) {
            BroadcastSettingsDialog dlg = flags.getPlayerHelper();
            LiveVideoBroadcastActivity a = dlg.broadcastActivity;
            try {
                // A previous settings dialog is dismissed before a new one is built.
                if (dlg.validationDialog != null && dlg.validationDialog.isShowing()) dlg.validationDialog.dismiss();
                AlertDialog.Builder builder = new AlertDialog.Builder(a, R.style.CustomAlertDialog);
                View setView = a.getLayoutInflater().inflate(R.layout.livegiftgamesettingsdlg, null);
                AppCompatButton clb = setView.findViewById(R.id.clb);
                AppCompatEditText mcc = setView.findViewById(R.id.mcc);
                AppCompatEditText mwc = setView.findViewById(R.id.mwc);
                AppCompatEditText mwp = setView.findViewById(R.id.mwp);
                TextView mcd = setView.findViewById(R.id.mcd);
                TextView mtc = setView.findViewById(R.id.mtc);
                AppCompatEditText mtp = setView.findViewById(R.id.mtp);
                setView.findViewById(R.id.tclbb).setOnClickListener(new ClickDispatcher(dlg, 0));
                ((ImageView) setView.findViewById(R.id.imgCoin))
                        .setImageDrawable(a.getDrawable(dlg.isPremiumUser() ? R.drawable.newzenvideo : R.drawable.livecoinvideo));
                // Defaults apply when nothing is saved: a minimum coin count of 50 for premium
                // users and 200 otherwise, and a price of 30.
                if (dlg.minCoins > 0) mcc.setText(String.valueOf(dlg.minCoins)); else mcc.setText(String.valueOf((dlg.isPremiumUser() ? 50 : 200)));
                if (dlg.maxPrice > 0) mtp.setText(String.valueOf(dlg.maxPrice)); else mtp.setText(String.valueOf((30)));
                // The viewer and min-price fields default from the price field's text. With price
                // 30, both become 60: 30 * 2, and Math.round(30 * 2f). Non-numeric text throws and
                // is logged, and no dialog appears.
                if (dlg.maxViewers > 0) mwc.setText(String.valueOf(dlg.maxViewers)); else mwc.setText(String.valueOf((Integer.parseInt(mtp.getText().toString()) * 2)));
                if (dlg.minPrice > 0) mwp.setText(String.valueOf(dlg.minPrice)); else mwp.setText(String.valueOf((Math.round(Integer.parseInt(mtp.getText().toString()) * 2f))));
                // Each amount field is bound with its own handler, and the coin and price handlers
                // also receive the views they work with.
                BroadcastSettingsDialog.bindAmountField(mcc, new TaskHandler(dlg, 12, mtc, mcc));
                BroadcastSettingsDialog.bindAmountField(mtp, new TaskHandler(dlg, 13, mwc, mwp));
                BroadcastSettingsDialog.bindAmountField(mwc, new SettingsCallback(dlg, 1));
                BroadcastSettingsDialog.bindAmountField(mwp, new SettingsCallback(dlg, 2));
                final RadioGroup qu = setView.findViewById(R.id.qu);
                qu.setOnCheckedChangeListener(new QualityPresetListener(dlg, qu, mtp, mwc, mwp));
                // Marks the checks below as programmatic for the listener
                qu.setTag("auto");
                // coinBalance 0, 1 and 2 check the auto, reg and prem buttons. Any other value
                // leaves no button checked.
                if (dlg.coinBalance == 0) qu.check(R.id.auto);
                else if (dlg.coinBalance == 1) qu.check(R.id.reg);
                else if (dlg.coinBalance == 2) qu.check(R.id.prem);
                qu.setTag(null);
                clb.setOnClickListener(new ClickActionHandler(dlg, mcc, mtp, mwp, mwc, mcd));
                setView.findViewById(R.id.tcl).setOnClickListener(new ButtonClickListener2(dlg, 0));
                // The count text is formatted from the coin field, and the string is chosen by
                // premium status.
                mtc.setText(AppUtils.formatString(a, (dlg.isPremiumUser() ? R.string.decorations_remaining : R.string.msg_ad_video_total), mcc.getText().toString()));
                dlg.loadAds(setView);
                TextView tview = setView.findViewById(R.id.tcp);
                ViewHelper.underlineText(tview);
                tview.setOnClickListener(new ButtonClickListener2(dlg, 1));
                builder.setView(setView);
                // The dialog is kept in validationDialog so the next call can dismiss it.
                dlg.validationDialog = builder.create();
                dlg.validationDialog.show();
                ViewHelper.setSoftInputAdjustResize(dlg.validationDialog);
            } catch (Exception e) {
                CrashReporter.instance.logError(e, true);
            }
        } else if ("CC".equals(name)) {
            CustomLevelDialog r = cameraMode.getOverlay().setupDialog;
            app.customgame.BroadcastOverlayController o = r.presenter;
            try {
                // An existing CC dialog is reused. If it is hidden, child focus is cleared, it is
                // shown, and the grid is rebuilt on its saved root view.
                if (r.dialog != null) {
                    if (!r.dialog.isShowing()) {
                        ViewHelper.clearChildFocus((ViewGroup) r.rootView);
                        r.dialog.show();
                        r.initGrid(r.rootView);
                    }
                } else {
                    // On first use, the layout is inflated, every input is stored on the setup
                    // dialog object, and then the listeners are wired.
                    LiveVideoBroadcastActivity a = o.activity;
                    AlertDialog.Builder builder = new AlertDialog.Builder(a, R.style.CustomAlertDialog);
                    View dl = a.getLayoutInflater().inflate(R.layout.livefibo8gamesettingdlg, null);
                    r.rootView = dl;
                    r.submitButton = dl.findViewById(R.id.lxo);
                    r.countEdit = dl.findViewById(R.id.mzu);
                    r.errorText = dl.findViewById(R.id.uoq);
                    r.titleText = dl.findViewById(R.id.mzr);
                    r.multiIcon = dl.findViewById(R.id.osg);
                    r.multiCountEdit = dl.findViewById(R.id.fls);
                    r.blueIcon = dl.findViewById(R.id.mov);
                    r.strideHEdit = dl.findViewById(R.id.lkf);
                    r.orangeIcon = dl.findViewById(R.id.kij);
                    r.strideVEdit = dl.findViewById(R.id.njh);
                    r.vertIcon = dl.findViewById(R.id.kch);
                    r.wrappedEdit = dl.findViewById(R.id.lop);
                    r.keyIcon = dl.findViewById(R.id.iqu);
                    r.crushEdit = dl.findViewById(R.id.nwt);
                    r.moveEdit = dl.findViewById(R.id.jfe);
                    r.colorCard = dl.findViewById(R.id.fni);
                    r.timeEdit = dl.findViewById(R.id.mui);
                    dl.findViewById(R.id.lle).setOnClickListener(new ModeClickListener(r, 0));
                    dl.findViewById(R.id.aya).setOnClickListener(new ModeClickListener(r, 1));
                    dl.findViewById(R.id.tclbb).setOnClickListener(new ModeClickListener(r, 2));
                    ((ImageView) dl.findViewById(R.id.icy)).setImageDrawable(a.getDrawable(r.isCoinMode() ? R.drawable.newzenvideo : R.drawable.livecoinvideo));
                    // A retryCount above 0 is restored. Otherwise the default is 50 in coin mode
                    // and 200 otherwise.
                    if (r.retryCount > 0) r.countEdit.setText(String.valueOf(r.retryCount));
                    else r.countEdit.setText(String.valueOf(r.isCoinMode() ? 50 : 200));
                    r.submitButton.setOnClickListener(new app.customgame.DialogActionListener(r, 0));
                    dl.findViewById(R.id.tcl).setOnClickListener(new app.customgame.DialogActionListener(r, 1));
                    // The title text is formatted from the count field's text, so it matches the
                    // value just filled in.
                    r.titleText.setText(AppUtils.formatString(a, (r.isCoinMode() ? R.string.decorations_remaining : R.string.msg_ad_video_total), r.countEdit.getText().toString()));
                    r.initGrid(dl);
                    TextView link = dl.findViewById(R.id.iak);
                    ViewHelper.underlineText(link);
                    link.setOnClickListener(new app.customgame.DialogActionListener(r, 2));
                    ((View) r.colorCard.getParent()).setOnClickListener(new app.customgame.DialogActionListener(r, 3));
                    r.initSpinner(dl);
                    dl.findViewById(R.id.ypp).setOnClickListener(new app.customgame.DialogActionListener(r, 6));
                    r.setupHints();
                    builder.setView(dl);
                    // The dialog is kept on the setup object, so the next call takes the reuse
                    // branch above.
                    r.dialog = builder.create();
                    r.dialog.show();
                    ViewHelper.setSoftInputAdjustResize(r.dialog);
                    r.dialog.setOnDismissListener(new DismissListener2(r, 13));
                    r.dialog.setOnShowListener(new ShowListener(r, 8));
                }
            } catch (Exception e) {
                CrashReporter.instance.logError(e, true);
            }
        } else if ("SV".equals(name)) {
            GameSetupDialog mDrop = screenMode.getSession().dialogs;
            LiveBroadcastController c = mDrop.controller;
            try {
                // SV reuses its dialog in the same way as CC: focus is cleared and the list
                // refreshed before it is shown again.
                if (mDrop.dialog != null) {
                    if (!mDrop.dialog.isShowing()) {
                        ViewHelper.clearChildFocus((ViewGroup) mDrop.panel);
                        mDrop.showList(mDrop.panel);
                        mDrop.dialog.show();
                    }
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(c.activity, R.style.CustomAlertDialog);
                    View dl = c.activity.getLayoutInflater().inflate(R.layout.lsdd, null);
                    mDrop.panel = dl;
                    dl.findViewById(R.id.tclbb).setOnClickListener(new DialogButtonListener(mDrop, 0));
                    dl.findViewById(R.id.dltc).setOnClickListener(new DialogActionListener(mDrop, 2));
                    dl.findViewById(R.id.dltv).setOnClickListener(new DialogActionListener(mDrop, 3));
                    // The holder binds the new view with a TaskHandler that carries the root view.
                    mDrop.holder.bindView(dl, new app.ui3.TaskHandler(mDrop, 26, dl, false));
                    dl.findViewById(2131362894).setOnClickListener(new DialogButtonListener(mDrop, 1));
                    dl.findViewById(2131362895).setOnClickListener(new DialogButtonListener(mDrop, 2));
                    TextView playingTV = dl.findViewById(2131362876);
                    ViewHelper.underlineText(playingTV);
                    playingTV.setOnClickListener(new DialogActionListener(mDrop, 4));
                    mDrop.showList(dl);
                    builder.setView(dl);
                    // The dialog is kept on the SV setup object for reuse on the next call.
                    mDrop.dialog = builder.create();
                    mDrop.dialog.show();
                    ViewHelper.setSoftInputAdjustResize(mDrop.dialog);
                    mDrop.dialog.setOnDismissListener(new DismissListener2(mDrop, 16));
                    mDrop.dialog.setOnShowListener(new ShowListener(mDrop, 11));
                }
            } catch (Exception e) {
                CrashReporter.instance.logError(e, true);
            }
        } else if ("BS".equals(name)) {
            CoinDialogController t = micMode.getController().setupDialog;
            BroadcastController e = t.session;
            try {
                // BS reuses its dialog in the same way, refreshing the list on the saved root view
                // before it is shown.
                if (t.dialog != null) {
                    if (!t.dialog.isShowing()) {
                        ViewHelper.clearChildFocus((ViewGroup) t.rootView);
                        t.showList(t.rootView);
                        t.dialog.show();
                    }
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(e.activity, R.style.CustomAlertDialog);
                    View dl = e.activity.getLayoutInflater().inflate(R.layout.lgd, null);
                    t.rootView = dl;
                    dl.findViewById(R.id.tclbb).setOnClickListener(new DialogClickListener(t, 0));
                    dl.findViewById(R.id.uqoju).setOnClickListener(new DialogClickListener2(t, 2));
                    dl.findViewById(R.id.dndk).setOnClickListener(new DialogClickListener2(t, 3));
                    // The scene view binds the new view with a TaskHandler that carries the root
                    // view.
                    t.sceneView.bindView(dl, new app.ui3.TaskHandler(t, 6, dl, false));
                    dl.findViewById(2131362176).setOnClickListener(new DialogClickListener(t, 1));
                    dl.findViewById(2131362177).setOnClickListener(new DialogClickListener(t, 2));
                    TextView playingTV = dl.findViewById(2131362157);
                    ViewHelper.underlineText(playingTV);
                    playingTV.setOnClickListener(new DialogClickListener2(t, 4));
                    dl.findViewById(R.id.pttpic).setOnClickListener(new DialogClickListener2(t, 5));
                    dl.findViewById(R.id.tpic).setOnClickListener(new DialogClickListener2(t, 6));
                    t.showList(dl);
                    builder.setView(dl);
                    // The lobby holds the wager input, so it is the wager dialog that its cancel
                    // and a valid wager close.
                    t.wagerDialog = t.dialog = builder.create();
                    t.dialog.show();
                    ViewHelper.setSoftInputAdjustResize(t.dialog);
                    t.dialog.setOnDismissListener(new DismissListener2(t, 10));
                    t.dialog.setOnShowListener(new ShowListener(t, 5));
                }
            } catch (Exception e2) {
                CrashReporter.instance.logError(e2, true);
            }
        }
    }




    // No quiz, trivia, guess or match mode exists in this build; each check answers false.
    public final boolean isQuizGame() { return false; }
    public final boolean isTriviaGame() { return false; }
    public final boolean isGuessGame() { return false; }
    public final boolean isMatchGame() { return false; }

    /** Sends a typed answer for a round; only the quiz-like modes above would set one. */
    public interface AnswerSender { void submitAnswer(Long roundId, String word); }
    /** The round being answered; only the quiz-like modes above would set one. */
    public static final class Round { public Long id; public Long getId() { return id; } }
    public AnswerSender answerSender;
    public Round currentRound;

    /** Whether the game display is ready (display.readiness keeps the flag). */
    public static final class Readiness { public boolean ready; public boolean isReady() { return ready; } }
    /**
     * display.readiness.ready starts false and is read through isReady().
     */
    public static final class Display { public final Readiness readiness = new Readiness(); }
    public final Display display = new Display();

    /** Told of each scored move before its animation; nothing in this build listens to it. */
    public final class ScoreNotifier { public void notifyScore() { } }
    public final ScoreNotifier scoreNotifier = new ScoreNotifier();
}
