/*
 * Runs a live-broadcast versus round and, through a separate constructor, a multipart file upload;
 * the same untyped fields hold different objects in each use. The round's phase is the quality of
 * the LiveRoom in model: cancelRound sets 1, beginRound sets 2 and starts a countdown in host,
 * settleRound sets 3 after comparing both diamond counts, and finishRound sets 0. Remote messages
 * arrive through onVersusMessage and handleVersusStatus, which read XML with AppUtils and call
 * these same phase methods, while buildVersusXml writes the state back out. uploadFiles sends the
 * comma-separated paths from the first constructor in one POST and parses the reply as JSON.
 * initDefaults fills any empty fields with shared services and aliases them under many names.
 */
package app.deviceinfo;

import app.dialog.AppTask;
import app.dialogs.NotificationReceiver;
import app.dispatch.TaskDispatcher;
import app.effect.InviteCallback;
import app.game2.TileCell;
import app.game2.WeaponType;
import app.gifts.ActionDispatcher;
import app.gifts.GameHandler;
import app.levels.ShotPlan;
import app.live2.LiveBroadcastController;
import app.media2.MediaDownloader;
import app.net2.ApiTask;
import app.net2.ResultListener;
import app.storage.ImageLoader;
import app.streaming.mux.TaskHandler;
import app.ui2.DispatchTask;
import app.ui4.ActivityTracker;
import app.ui4.AppSession;
import app.ui4.LoginManager;
import app.ui4.LottieLoader;
import app.ui4.MultiSelectController;
import app.util2.StringMathUtils;
import app.callback.CallbackRouter;
import app.broadcast.seats.BroadcastSeatManager;

import R.BattleOverlay;
import R.CountdownToastTimer;
import R.DelayedTask;
import R.LiveBroadcastScreen;
import R.ResultCallback2;
import R.TimerState;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.RelativeLayout;

import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.custom.BitmapCallback;
import com.mobile.eris.model.Member;
import com.mobile.eris.model.LiveRoom;
import com.mobile.eris.model.PeriodRecord;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONObject;

public final class VersusRoundController implements BitmapCallback, InviteCallback {
    /**
     * The type in each of these seven fields depends on what filled it. For example, host is the
     * ApiTask during an upload, the NotificationReceiver after the second constructor, a
     * LoginManager after initDefaults, and the CountdownToastTimer once beginRound runs.
     */
    public Object session;
    public Object callback;
    public Object roundView;
    public Object model;
    public Object round;
    public Object host;
    public Object activityRef;

    // MainActivity.appState is read under these names too. initDefaults points each at the object
    // it names: the request and image dispatch (activityRef), the preference store (callback),
    // the login manager (host), the location cache (roundView) and the action dispatcher (session).
    public Object imageLoader, loader, requestHandler, requestLoader, requestService, instance,
            service, cacheManager, imageService, navigator, chatTask, priceStore, requests;
    public Object preferences, storage, settings, settingsManager, preferenceStore, prefs,
            storageLoader, settingsStore, serial;
    public Object loginManager, actionDispatcher, locationCache;
    // The gift requests and sticker pictures go through the dispatch too (giftLoader,
    // imageManager); lottieLoader is the shared LottieLoader.
    public Object giftLoader, imageManager, lottieLoader;
    // The alert registration (alerts.AlertManager) the notification toggle registers with.
    public Object notifier;

    /** The upload's file sizes (long[]), as ApiTask reads them; the same array as activityRef. */
    public Object fileSize;

    /**
     * Splits filePaths on commas into session and records the length of each existing file in a
     * long[] that activityRef and fileSize share.
     */
    public VersusRoundController(ApiTask apiTask, String filePaths, String uploadType, String msgId, String duration, String extraParams) {
        this.host = apiTask;
        String[] paths = filePaths.split(",");
        this.session = paths;
        this.callback = uploadType;
        this.roundView = msgId;
        this.model = duration;
        this.round = extraParams;
        this.fileSize = this.activityRef = new long[paths.length];

        // validIndex advances only for existing files, so the sizes are packed to the front and
        // each missing file leaves a zero at the end. For example, paths a,b,c with b missing give
        // [len(a), len(c), 0].
        int validIndex = 0;
        for (String path : paths) {
            File file = new File(path);
            if (file.exists()) {
                ((long[]) this.activityRef)[validIndex++] = file.length();
            } else {
                // A missing file is only reported by toast, and its path stays in session, so
                // uploadFiles returns null when it reaches that path.
                ActivityTracker.getTopActivity().showToast(path + " file does not exist");
            }
        }
    }

    /**
     * Only stores its arguments, each in one of the shared fields, with no checks or parsing.
     */
    public VersusRoundController(NotificationReceiver notificationReceiver, Context context, String extras, String playlistIdentifier,
                                 String rawUrl, Long screenName, String userId) {
        this.host = notificationReceiver;
        this.activityRef = context;
        this.roundView = extras;
        this.callback = playlistIdentifier;
        this.model = rawUrl;
        this.session = screenName;
        this.round = userId;
    }

    /**
     * Stops the countdown and scores the round. The first argument of showResultEmoji picks the
     * side and the second says whether that side won, so a tie above zero marks both as winners
     * and a 0 to 0 result marks both as losers. For host 120 against guest 80, only on the host's
     * device, sendWinnerDiamond receives the guest profile, the host id and 80.
     */
    public static void settleRound(VersusRoundController controller) {
        controller.cancelTimer();
        TimerState state = (TimerState) controller.round;
        int hostCoins = state.selfDiamonds;
        int guestCoins = state.guestDiamonds;

        LiveRoom room = (LiveRoom) controller.model;
        TaskHandler taskHandler = (TaskHandler) controller.callback;
        LiveBroadcastScreen session = (LiveBroadcastScreen) controller.session;
        BattleOverlay battleOverlay = (BattleOverlay) controller.roundView;

        if (hostCoins > guestCoins) {
            battleOverlay.showResultEmoji(true, true);
            battleOverlay.showResultEmoji(false, false);
            if (session.isHost()) {
                taskHandler.sendWinnerDiamond(((TimerState) controller.round).guestProfileId, room.getHostId(), ((TimerState) controller.round).guestDiamonds);
            }
        } else if (hostCoins < guestCoins) {
            battleOverlay.showResultEmoji(false, true);
            battleOverlay.showResultEmoji(true, false);
            if (session.isHost()) {
                taskHandler.sendWinnerDiamond(room.getHostId(), ((TimerState) controller.round).guestProfileId, ((TimerState) controller.round).selfDiamonds);
            }
        } else if (hostCoins > 0) {
            battleOverlay.showResultEmoji(true, true);
            battleOverlay.showResultEmoji(false, true);
        } else {
            battleOverlay.showResultEmoji(true, false);
            battleOverlay.showResultEmoji(false, false);
        }

        ((LiveRoom) controller.model).setQuality(3);
        // Quality 3 marks the round as settled. The host also broadcasts status 3, which a
        // non-host applies in the status 3 branch of handleVersusStatus.
        if (((LiveBroadcastScreen) controller.session).isHost()) {
            ((TaskHandler) controller.callback).sendVersusUpdate(null, null, 3);
        }
    }

    /**
     * Hands the shot plan, tile, weapon and two points held in the fields to applyRoundResults
     * with 0L. Any exception, including a ClassCastException from a field that holds another type,
     * is only logged.
     */
    @Override
    public void onFinished() {
        try {
            TaskHandler taskHandler = (TaskHandler) this.round;
            Point startPoint = (Point) this.model;
            ((LiveBroadcastController) this.host).applyRoundResults((ShotPlan) this.activityRef,
                    (TileCell) this.session, (WeaponType) this.roundView,
                    (Point) this.callback, startPoint, 0L, taskHandler);
        } catch (Exception e) {
            CrashReporter.instance.log(e, true);
        }
    }

    /**
     * Clears the extra broadcast layers before a phase change: the seats when the seat manager is
     * enabled, the side panel when it is visible, and an active guest-list overlay, which is
     * switched to mode 1.
     */
    public void stopStreams() {
        LiveBroadcastScreen session = (LiveBroadcastScreen) this.session;
        if (((BroadcastSeatManager) session.getInteractiveLayer()).enabled) {
            ((BroadcastSeatManager) session.getInteractiveLayer()).hideSeats(false);
        }
        if (session.sidePanel.isVisible()) {
            session.sidePanel.setVisible(false, session.isHost());
        }
        if (session.getGuestListController().hasActiveOverlay()) {
            session.getGuestListController().applyModeChange(1, session.isHost());
        }
    }

    /**
     * Pushes the current TimerState's scores and remaining time to the overlay, then posts
     * DelayedTask mode 0 to the battle view so that it runs later on that view's UI thread.
     */
    public void showRound() {
        BattleOverlay overlay = (BattleOverlay) this.roundView;
        try {
            overlay.updateScores((TimerState) this.round);
            overlay.updateTimer(((TimerState) this.round).time);
            overlay.battleView.post(new DelayedTask(this, 0));
        } catch (Exception e) {
            CrashReporter.instance.log(e, true);
        }
    }

    /**
     * Returns to idle (quality 0), refreshes the tiles if participants remain and removes the
     * battle view.
     */
    public void finishRound(boolean startVs, boolean reconnect) {
        cancelTimer();
        ((LiveRoom) this.model).setQuality(0);
        LiveBroadcastScreen session = (LiveBroadcastScreen) this.session;
        if (session.layoutManager.hasParticipants()) {
            session.layoutManager.refreshTiles();
        }
        ((BattleOverlay) this.roundView).removeBattleView();

        // Only the host reports the end, and only when startVs is false. With reconnect it posts
        // DelayedTask mode 1 after 2000 ms instead of sending status 0 at once.
        if (session.isHost() && !startVs) {
            if (reconnect) {
                ((LiveVideoBroadcastActivity) this.activityRef).getHandler().postDelayed(new DelayedTask(this, 1), 2000L);
            } else {
                ((TaskHandler) this.callback).sendVersusUpdate(null, null, 0);
            }
        }
    }

    /**
     * Returns null while idle. With newRound false it builds a short update that carries status 2,
     * plus the battle id when a round state exists; with newRound true it writes the whole
     * TimerState, or returns null if there is none.
     */
    public String buildVersusXml(boolean newRound) {
        if (!isIdle()) {
            TaskHandler taskHandler = (TaskHandler) this.callback;
            if (!newRound) {
                TimerState state = (TimerState) this.round;
                StringBuilder xml = new StringBuilder();
                StringBuilder content = new StringBuilder();
                content.append(AppUtils.xmlTag("vs_action", "update"));
                if (state != null) {
                    content.append(AppUtils.xmlTag("vs_bid", String.valueOf(state.battleId)));
                }
                content.append(AppUtils.xmlTag("vs_status", String.valueOf(2)));
                return xml.append(AppUtils.xmlTag("vs", content.toString())).toString();
            }
            TimerState state = (TimerState) this.round;
            if (state != null) {
                StringBuilder xml = new StringBuilder();
                StringBuilder content = new StringBuilder();
                content.append(AppUtils.xmlTag("vs_action", "new"));
                content.append(AppUtils.xmlTag("vs_bid", String.valueOf(state.battleId)));
                content.append(AppUtils.xmlTag("gdcnt", String.valueOf(state.guestDiamonds)));
                content.append(AppUtils.xmlTag("sdcnt", String.valueOf(state.selfDiamonds)));
                content.append(AppUtils.xmlTag("gprofileid", String.valueOf(state.guestProfileId)));
                content.append(AppUtils.xmlTag("ggcnt", String.valueOf(state.guestGiftCount)));
                content.append(AppUtils.xmlTag("sgcnt", String.valueOf(state.selfGiftCount)));
                content.append(AppUtils.xmlTag("time", String.valueOf(state.time)));
                // The status is the quality of the LiveRoom held in the task handler's context.
                content.append(AppUtils.xmlTag("vs_status", String.valueOf(((LiveRoom) taskHandler.context).getQuality())));
                // Each sender becomes its own gsender or ssender element; a null list adds none.
                ArrayList guestSenders = state.guestSenders;
                if (guestSenders != null) {
                    for (Member sender : (ArrayList<Member>) guestSenders) {
                        content.append(AppUtils.xmlTag("gsender", AppUtils.toXml(sender, "vs")));
                    }
                }
                ArrayList selfSenders = state.selfSenders;
                if (selfSenders != null) {
                    for (Member sender : (ArrayList<Member>) selfSenders) {
                        content.append(AppUtils.xmlTag("ssender", AppUtils.toXml(sender, "vs")));
                    }
                }
                return xml.append(AppUtils.xmlTag("vs", content.toString())).toString();
            }
        }
        return null;
    }

    @Override
    public void onBitmapReady(Bitmap bitmap) {
        // Moves the bitmap to the UI thread through TaskDispatcher mode 23 instead of handling it
        // on the calling thread.
        AppUtils.runOnUiThread(new TaskDispatcher(this, bitmap, 23));
    }

    /**
     * Fills only fields that are still null, so a later call keeps the objects already present,
     * then points every alias field at them.
     */
    public void initDefaults() {
        if (this.notifier == null) {
            this.notifier = new alerts.AlertManager();
        }
        if (this.activityRef == null) {
            this.activityRef = new ImageLoader(20);
        }
        if (this.roundView == null) {
            this.roundView = new LocationCache();
        }
        if (this.callback == null) {
            this.callback = new ImageLoader(11);
        }
        if (this.host == null) {
            this.host = new LoginManager();
        }
        if (this.session == null) {
            ActionDispatcher dispatcher = new ActionDispatcher(15);
            // the queue is shared by all dispatchers and is replaced on each creation
            ActionDispatcher.pendingQueue = new LinkedBlockingQueue<>();
            // Handler() binds to the calling thread's looper, so this must run on a thread that
            // has one, such as the main thread; otherwise it throws.
            dispatcher.handler = new Handler();
            this.session = dispatcher;
        }
        if (this.round == null) {
            MultiSelectController selectController = new MultiSelectController();
            this.round = selectController;
            selectController.attachSelection(null, null);
        }
        if (this.model == null) {
            this.model = new GameHandler(15);
        }
        // The thirteen names declared alongside imageLoader, plus giftLoader and imageManager, all
        // refer to the one activityRef object, so reassigning one alias later leaves the others
        // unchanged.
        this.imageLoader = this.loader = this.requestHandler = this.requestLoader = this.activityRef;
        this.requestService = this.instance = this.service = this.cacheManager = this.activityRef;
        this.imageService = this.navigator = this.chatTask = this.priceStore = this.activityRef;
        this.requests = this.giftLoader = this.imageManager = this.activityRef;
        this.lottieLoader = LottieLoader.instance;
        // All nine preference names share the callback object.
        this.serial = this.callback;
        this.preferences = this.storage = this.settings = this.settingsManager = this.callback;
        this.preferenceStore = this.prefs = this.storageLoader = this.settingsStore = this.callback;
        this.loginManager = this.host;
        this.actionDispatcher = this.session;
        this.locationCache = this.roundView;
    }

    /**
     * Quality 0, which finishRound sets, counts as idle; 1, 2 and 3 do not.
     */
    public boolean isIdle() {
        return ((LiveRoom) this.model).getQuality() == 0;
    }

    /**
     * Synchronized so that two incoming messages cannot interleave their state changes. When ready
     * is false, the tiles are rebuilt and the round is cancelled. Otherwise a full state from
     * parseVersusXml is acted on at the current quality, while a bare update message first sets
     * the quality from vs_status.
     */
    public synchronized void onVersusMessage(String response, boolean ready) {
        try {
            if (ready) {
                TaskHandler taskHandler = (TaskHandler) this.callback;
                TimerState handlerState = taskHandler.parseVersusXml(response);
                if (handlerState == null) {
                    // -1 means there is no usable status, and the message is then dropped. A
                    // non-numeric vs_status throws, and the outer catch logs it.
                    int status = -1;
                    if ("update".equals(AppUtils.readXmlTag(0, response, "vs_action"))) {
                        String stateValue = AppUtils.readXmlTag(0, response, "vs_status");
                        if (stateValue != null) {
                            status = Integer.parseInt(stateValue);
                        }
                    }
                    if (status == -1) {
                        return;
                    }
                    ((LiveRoom) this.model).setQuality(status);
                }
                // Quality 2 starts the round with the received state, or with a fresh one when
                // only a status arrived. Quality 3 needs a full state, which replaces round with
                // its time set to 0.
                boolean isPrepared = ((LiveRoom) this.model).getQuality() == 2;
                if (isPrepared) {
                    beginRound(handlerState, false);
                } else if (((LiveRoom) this.model).getQuality() == 3) {
                    if (handlerState == null) {
                        return;
                    }
                    this.round = handlerState;
                    handlerState.time = 0;
                    // If there is no battle view yet, the split view is started and the overlay is
                    // built by AppTask mode 15 with a CallbackRouter; otherwise showRound only
                    // refreshes the existing view.
                    if (((BattleOverlay) this.roundView).battleView == null) {
                        ((LiveBroadcastScreen) this.session).layoutManager.startSplitView();
                        BattleOverlay overlay = (BattleOverlay) this.roundView;
                        CallbackRouter router = new CallbackRouter(this, 11);
                        View view = (RelativeLayout) overlay.activity.findViewById(2131362625);
                        view.post(new AppTask(overlay, 15, view, router));
                    } else {
                        showRound();
                    }
                }
            } else {
                ((LiveBroadcastScreen) this.session).layoutManager.rebuildTiles(true, true);
                cancelRound();
            }
        } catch (Exception e) {
            CrashReporter.instance.log(e, true);
        }
    }

    /**
     * Works on the controller stored as the task handler's source, not on this object's fields. A
     * winnerdiamond message moves diamonds between the sides. Any other message is followed only
     * by a non-host, which maps update status 1, 2, 0 and 3 to cancel, begin, finish and settled.
     */
    public void handleVersusStatus(String statusXml) {
        TaskHandler taskHandler = (TaskHandler) this.callback;
        boolean isWinnerDiamond = "winnerdiamond".equals(AppUtils.readXmlTag(0, statusXml, "vs_action"));
        VersusRoundController source = (VersusRoundController) taskHandler.source;
        if (isWinnerDiamond) {
            // A missing or non-numeric amount or profile id throws NumberFormatException out of
            // this method, since nothing here catches it.
            int value = Integer.parseInt(AppUtils.readXmlTag(0, statusXml, "vs_amount"));
            // parsed only so that a malformed sender id aborts the update
            Long.parseLong(AppUtils.readXmlTag(0, statusXml, "vs_fromProfileId"));
            Long toProfile = Long.parseLong(AppUtils.readXmlTag(0, statusXml, "vs_toProfileId"));
            // The transfer is ignored when the source has no round state.
            if ((TimerState) source.round != null) {
                boolean toHost = ((LiveRoom) source.model).getHostId().equals(toProfile);
                BattleOverlay overlay = (BattleOverlay) source.roundView;
                // Worked case: host 50, guest 30, and 40 sent to the host give host 90 and guest
                // -10, which is clamped to 0. addCoins then receives -40 for the guest
                // participant.
                if (toHost) {
                    TimerState state = (TimerState) source.round;
                    state.selfDiamonds += value;
                    state.guestDiamonds -= value;
                    if (state.guestDiamonds < 0) {
                        state.guestDiamonds = 0;
                    }
                    source.addCoins(value * -1, state.guestProfileId);
                    overlay.showPointsGain(value, true);
                } else {
                    TimerState state = (TimerState) source.round;
                    // In the other direction, the guest gains the value, the host loses it down to
                    // a floor of 0, and the guest participant's record gains the value.
                    state.guestDiamonds += value;
                    state.selfDiamonds -= value;
                    if (state.selfDiamonds < 0) {
                        state.selfDiamonds = 0;
                    }
                    source.addCoins(value, state.guestProfileId);
                    overlay.showPointsGain(value, false);
                }
                overlay.updateScores((TimerState) source.round);
            }
        } else if (!((LiveBroadcastScreen) taskHandler.target).isHost()) {
            int status = -1;
            if ("update".equals(AppUtils.readXmlTag(0, statusXml, "vs_action"))) {
                String stateValue = AppUtils.readXmlTag(0, statusXml, "vs_status");
                if (stateValue != null) {
                    status = Integer.parseInt(stateValue);
                }
            }
            // Statuses other than 0 to 3 are ignored.
            if (status != -1) {
                if (status == 1) {
                    source.cancelRound();
                } else if (status == 2) {
                    source.beginRound(null, false);
                } else if (status == 0) {
                    source.finishRound(false, false);
                } else if (status == 3) {
                    ((LiveRoom) source.model).setQuality(3);
                    if (((LiveBroadcastScreen) source.session).isHost()) {
                        ((TaskHandler) source.callback).sendVersusUpdate(null, null, 3);
                    }
                }
            }
        }
    }

    /**
     * Enters quality 2: clears the side layers, stops the versus animation and starts the split
     * view. When no state is passed, the guest id that the split view returns becomes the round's
     * guest, and the fresh state counts down 300 seconds.
     */
    public void beginRound(TimerState currentCoins, boolean notifyRemote) {
        LiveBroadcastScreen session = (LiveBroadcastScreen) this.session;
        BattleOverlay overlay = (BattleOverlay) this.roundView;
        try {
            stopStreams();
            ((LiveRoom) this.model).setQuality(2);
            overlay.stopVsAnimation(null);

            // Despite the name, this is the guest id the split view keeps (startSplitView).
            Long hostId = session.layoutManager.startSplitView();
            boolean hasState = currentCoins != null;
            if (!hasState) {
                currentCoins = new TimerState();
                currentCoins.time = 300;
                currentCoins.guestProfileId = hostId;
            }
            this.round = currentCoins;

            // Without a guest id, the round state is stored, but no overlay, broadcast or timer
            // starts.
            if (hostId != null) {
                ResultCallback2 resultCallback = new ResultCallback2(0, this, hasState);
                View view = (RelativeLayout) overlay.activity.findViewById(2131362625);
                view.post(new AppTask(overlay, 15, view, resultCallback));
                // A time of exactly 300 marks a round starting from the top, so the guest's
                // avatars are loaded. A passed-in state with less time left skips this step.
                if (currentCoins.time == 300) {
                    LiveRoom room = session.layoutManager.findParticipant(hostId);
                    if (room != null) {
                        overlay.loadAvatars(room.getCategory());
                    }
                }
                // Only the host, and only when notifyRemote is set, broadcasts status 2 with the
                // full state.
                if (session.isHost() && notifyRemote) {
                    ((TaskHandler) this.callback).sendVersusUpdate(null, currentCoins, 2);
                }
                // The previous countdown is cancelled before host is replaced, so only one timer
                // runs. The new timer lasts time seconds; for example, 300 gives 300000 ms.
                cancelTimer();
                this.host = new CountdownToastTimer(this, ((TimerState) this.round).time * 1000);
                ((CountDownTimer) this.host).start();
            }
        } catch (Exception e) {
            CrashReporter.instance.log(e, true);
        }
    }

    /** The menu's reset: the round is cancelled and, as cancelRound does, set up again. */
    public void reset() {
        cancelRound();
    }

    /**
     * Drops back to quality 1 and picks an animation from the phase being left. The versus
     * animation plays if a round was running or settled (quality 2 or 3); otherwise the prepare
     * animation plays, but only when no participant is present.
     */
    public void cancelRound() {
        LiveBroadcastScreen session = (LiveBroadcastScreen) this.session;
        BattleOverlay overlay = (BattleOverlay) this.roundView;
        try {
            stopStreams();
            cancelTimer();
            boolean realBid = ((LiveRoom) this.model).getQuality() == 2 || ((LiveRoom) this.model).getQuality() == 3;
            ((LiveRoom) this.model).setQuality(1);
            overlay.removeBattleView();

            boolean hasGuest = session.layoutManager.hasParticipants();
            if (!realBid) {
                if (!hasGuest) {
                    overlay.showPrepareAnimation();
                }
            } else {
                overlay.showVsAnimation();
            }

            // A host with a participant present begins a new round at once and broadcasts it, so
            // here cancelling acts as a restart. A host without one broadcasts status 1.
            if (session.isHost()) {
                if (!hasGuest) {
                    ((TaskHandler) this.callback).sendVersusUpdate(null, null, 1);
                } else {
                    beginRound(null, true);
                }
            }
        } catch (Exception e) {
            CrashReporter.instance.log(e, true);
        }
    }

    /**
     * Outside a round, host holds other types (ApiTask, NotificationReceiver or LoginManager), so
     * this cast can fail. The exception is logged, and the call then does nothing.
     */
    public void cancelTimer() {
        try {
            if (this.host != null) {
                ((CountdownToastTimer) this.host).cancel();
            }
        } catch (Exception e) {
            CrashReporter.instance.log(e, true);
        }
    }

    /**
     * Builds the URL from the storage host, or from the profile's upload host for BAM, BVM, BSS
     * and BGP, adding the endpoint, upload type, current user id, msgId and duration. It then
     * POSTs every file in one multipart body and parses the reply as a JSONObject. Returns null
     * when a path is not a file, a file can't be read, the reply is empty or any step throws.
     */
    public JSONObject uploadFiles(String endpoint) {
        ApiTask apiTask = (ApiTask) this.host;
        String baseUrl = UiUtils.getStorageUrl();
        String displayMode = (String) this.callback;

        if ("BAM".equals(displayMode) || "BVM".equals(displayMode) || "BSS".equals(displayMode) || "BGP".equals(displayMode)) {
            baseUrl = AppSession.instance.userProfile.getUploadHost();
        }

        String urlString = baseUrl + "/fileUpload/" + endpoint + "/" + displayMode + "/" + AppSession.instance.currentUser.getId()
                + "?msgId=" + (String) this.roundView + "&duration=" + (String) this.model;

        String extraParams = (String) this.round;
        // Only extraParams is URL-encoded; msgId and duration are appended as given.
        if (!AppUtils.isEmpty(extraParams)) {
            urlString = StringMathUtils.newBuilderPair(urlString, "&extraParams=")
                    .append(URLEncoder.encode(extraParams)).toString();
        }

        DataOutputStream dos = null;
        InputStream inputStream = null;
        BufferedReader bufferedReader = null;

        try {
            URL url = new URL(urlString);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.setDoOutput(true);
            // A chunk length of 0 selects the default chunk size, so the body is streamed without
            // its total length being known in advance.
            connection.setChunkedStreamingMode(0);
            connection.setUseCaches(false);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setRequestProperty("ENCTYPE", "multipart/form-data");
            // The boundary is the literal *****, and it matches the separators written below.
            connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=*****");
            connection.setRequestProperty("uploaded_file", "fileName");

            OutputStream outputStream = connection.getOutputStream();
            dos = new DataOutputStream(outputStream);
            String[] filepath = (String[]) this.session;
            int currentBytes = 0;

            for (String path : filepath) {
                File sourceFile = new File(path);
                if (!sourceFile.isFile()) {
                    return null;
                }
                sourceFile.length();

                String extension = MimeTypeMap.getFileExtensionFromUrl(path);
                String mimeType = extension != null ? MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension) : null;

                // images of these upload types are prepared before sending, videos are sent as they are
                if (mimeType == null || !mimeType.contains("video")) {
                    if ("fileSendUploaderForMsg".equals(displayMode) || "profilePhoto".equals(displayMode)
                            || "verificationPhoto".equals(displayMode)
                            || "BSS".equals(displayMode) || "SPF".equals(displayMode)) {
                        // SPF is grouped with the image types but is excluded here, so its images
                        // are sent without preparation.
                        if (!"SPF".equals(displayMode)) {
                            sourceFile = app.json.AppUtils.prepareImageFile(sourceFile);
                        }
                    }
                }

                // Each file is held whole in one byte array, sized by the int cast of its length.
                int bufferSize = (int) sourceFile.length();
                byte[] fileBuffer = new byte[bufferSize];

                FileInputStream fis;
                BufferedInputStream bis;
                try {
                    fis = new FileInputStream(sourceFile);
                    bis = new BufferedInputStream(fis);
                    bis.read(fileBuffer, 0, bufferSize);
                    bis.close();
                } catch (Throwable t) {
                    CrashReporter.instance.log(t, true);
                    return null;
                }

                dos.writeBytes("--" + "*****" + "\r\n");
                // The part's name is the MIME type, which becomes the text null when the extension
                // has no known type.
                dos.writeBytes("Content-Disposition: form-data;name=\"" + mimeType + "\";filename=\"" + sourceFile.getName() + "\"" + "\r\n");
                dos.writeBytes("\r\n");

                int bytesSent = 0;
                // Writes in 1024-byte steps, with a shorter last step; for example, 2500 bytes go
                // out as 1024, 1024 and 452.
                while (bytesSent < bufferSize) {
                    if (bufferSize - bytesSent >= 1024) {
                        dos.write(fileBuffer, bytesSent, 1024);
                        currentBytes += 1024;
                        bytesSent += 1024;
                    } else {
                        int remaining = bufferSize - bytesSent;
                        dos.write(fileBuffer, bytesSent, remaining);
                        currentBytes += remaining;
                        bytesSent += remaining;
                    }

                    // Progress is the running byte total across all files, not a percentage; for
                    // example, it is 2500 after the file above. It goes to the dialog and, for a
                    // MediaDownloader listener, to that listener's loader on the UI thread.
                    float progress = currentBytes;
                    ProgressDialog progressDialog = apiTask.progressDialog;
                    if (progressDialog != null) {
                        progressDialog.setProgress(Math.round(progress));
                    }
                    ResultListener callback = apiTask.callback;
                    if (callback instanceof MediaDownloader) {
                        ImageLoader loader = ((MediaDownloader) callback).callbackOwner;
                        if (loader != null) {
                            ((MainActivity) ((SyncManager) loader.owner).userProfile).runOnUiThread(new DispatchTask(loader, progress, 0));
                        }
                    }
                }
                dos.writeBytes("\r\n");
            }

            // The closing boundary ends the body. getInputStream then completes the request and
            // waits for the reply.
            dos.writeBytes("--" + "*****" + "--" + "\r\n");
            InputStream connectionInputStream = connection.getInputStream();
            inputStream = connectionInputStream;
            if (inputStream != null) {
                InputStreamReader isr = new InputStreamReader(inputStream);
                bufferedReader = new BufferedReader(isr);
                StringBuffer text = new StringBuffer();
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    text.append(line);
                }
                // The reply lines are joined with no separators before parsing, and an empty reply
                // gives null.
                if (!AppUtils.isEmptyBuffer(text)) {
                    String jsonText = text.toString();
                    return new JSONObject(jsonText);
                }
            }
            return null;
        } catch (Throwable t) {
            CrashReporter.instance.log(t, true);
            return null;
        } finally {
            // dos is null if opening the connection or its output stream fails. The
            // NullPointerException from flush is then caught here and printed, so the streams
            // opened later are not closed.
            try {
                dos.flush();
                dos.close();
                if (inputStream != null) {
                    inputStream.close();
                }
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    /**
     * Adds amount, which may be negative, to the sort order of the participant's period record. A
     * missing record is first created with PeriodRecord(0), and a null sort order defaults to 0.
     * An unknown participant, or one without a category, is skipped. For example, a sort order of
     * 10 with -40 becomes -30.
     */
    public void addCoins(int amount, Long userId) {
        LiveRoom room = ((LiveBroadcastScreen) this.session).layoutManager.findParticipant(userId);
        if (room != null && room.getCategory() != null) {
            if (room.getCategory().getPeriodRecord() == null) {
                room.getCategory().setPeriodRecord(new PeriodRecord(0));
            }
            if (room.getCategory().getPeriodRecord().getSortOrder() == null) {
                room.getCategory().getPeriodRecord().setSortOrder(0);
            }
            room.getCategory().getPeriodRecord().setSortOrder(room.getCategory().getPeriodRecord().getSortOrder() + amount);
        }
    }

    /**
     * Leaves every field null, for initDefaults to fill.
     */
    public VersusRoundController() {}
}
