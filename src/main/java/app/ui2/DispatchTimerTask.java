/*
 * A java.util.TimerTask whose run switches on taskId and casts payload to the type that code
 * expects, so each caller must pair a code with a matching object. Several codes only post a
 * follow-up runnable, built from this task and a sub-code, to an activity's UI thread and leave
 * the real work there. The rest work on the timer thread: reloading a search feed, advancing
 * recording and playback progress, the broadcast keepalive and reconnect watchdog, pruning a match
 * queue, checking a user name and reconnecting the web socket. Some cases catch and log their
 * exceptions through CrashReporter; the others let them leave run.
 */
package app.ui2;

import app.audiomix.PlayerLauncher;
import app.audiomix.ProgressTimer;
import app.broadcast.VideoRendererRegistry;
import app.call.PeerSession;
import app.customgame.BroadcastOverlayController;
import app.customgame.GameDialogController;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.DateUtils;
import app.effects.DispatchTask;
import app.gifts.GameHandler;
import app.live.ui.EngineHolder;
import app.live.ui.LiveBroadcastController;
import app.net.DeferredTask;
import app.tiles.UiTaskRunnable;
import app.ui.MatchScreen;
import app.ui.MultiTextWatcher;
import app.broadcast.ui.BoardController;
import app.ui3.ActionRunnable;
import app.ui3.LiveOverlayController;
import app.ui4.ActionDispatcher;
import app.ui4.ActivityTracker;
import app.ui4.AppSession;
import app.ui4.DelayedRunnable;
import video.CameraSession;
import video.CaptureCallbacks;
import picker.GifPickerController;

import com.mobile.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.ChatActivity;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.broadcast.BroadcastRecorderService;
import com.mobile.eris.custom.PatternValidationWatcher;
import com.mobile.eris.profile.ProfileFieldValidator;

import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.media.projection.MediaProjectionManager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.webrtc.PeerConnection;

import R.BattleCell;
import R.BroadcastController;
import R.ChatCommandHandler;
import R.RecordingOverlay;
import R.NextMatchController;
import R.ProgressRunnable;
import R.ScreenCaptureCallback;
import R.UiTask;

public final class DispatchTimerTask extends TimerTask {
    /**
     * The object the task works on. Its runtime type must match what the taskId case casts to, or
     * run throws ClassCastException.
     */
    public final Object payload;
    public final int taskId;

    /**
     * Both values are stored as given; nothing checks that target fits code until run executes.
     */
    public DispatchTimerTask(Object target, int code)
    {
        this.taskId = code;
        this.payload = target;
    }

    /**
     * Runs on the Timer's background thread on each tick. Cases that need the UI thread hand that
     * part to runOnUiThread.
     */
    @Override
    public final void run() {
        switch (this.taskId)
        {
            // apply the current search text and reload from the first page
            case 0: {
                // Here payload is the text watcher: its view is the search box and its data is the
                // StoryFeedLoader to reload.
                MultiTextWatcher watcher = (MultiTextWatcher)this.payload;
                EditText editText = (EditText)watcher.view;
                String searchText = null;
                // Non-blank text becomes the viewer-name filter. Blank text leaves it null, so
                // loadPage(0) then loads the unfiltered first page.
                if (!AppUtils.isBlank(editText.getText())) {
                    searchText = editText.getText().toString();
                    StoryFeedLoader parent = (StoryFeedLoader)watcher.data;

                    try {
                        parent.viewerName = null;
                        // Cancelling refreshTimer discards whatever is still scheduled on it, so
                        // only this reload runs. A cancelled Timer accepts no new tasks.
                        Timer timer = parent.refreshTimer;
                        if (timer != null)
                            timer.cancel();

                        parent.viewerName = searchText;
                        parent.loadPage(0);
                    }
                    catch (Exception e) {
                        CrashReporter.instance.logError(e, true);
                    }
                } else {
                    // Same steps as the branch above, with a null filter.
                    StoryFeedLoader feedLoader = (StoryFeedLoader)watcher.data;

                    try {
                        feedLoader.viewerName = null;
                        Timer timer = feedLoader.refreshTimer;
                        if (timer != null)
                            timer.cancel();

                        feedLoader.viewerName = null;
                        feedLoader.loadPage(0);
                    }
                    catch (Exception e) {
                        CrashReporter.instance.logError(e, true);
                    }
                }
                break;
            }

            case 1: {
                // RecordingOverlay tick. Progress is drawn from startTime, and ticks in the first
                // 200 ms are ignored.
                RecordingOverlay timerTask = (RecordingOverlay)this.payload;

                if (DateUtils.currentTimeMillis() - timerTask.startTime < 200)
                    return;

                // The "RS" tag marks that ProgressRunnable code 0 has been posted. It therefore
                // goes out on the first counted tick only, and not again while the tag stays set.
                if (timerTask.imageView.getTag() == null) {
                    timerTask.imageView.setTag("RS");
                    timerTask.activity.runOnUiThread(new ProgressRunnable(this, 0));
                }
                Dialog dialog = timerTask.dialog;
                if (dialog != null && dialog.isShowing()) {
                    long diff = DateUtils.currentTimeMillis() - timerTask.startTime;
                    // (int)diff / 100 gives tenths of a second: 2500 ms elapsed sets 25.
                    timerTask.progressBar.setProgress((int)diff / 100);
                    // Once progress reaches the bar's max, ProgressRunnable code 1 is posted on
                    // this tick and on every later one while the dialog is shown, since nothing
                    // here stops the timer.
                    if (timerTask.progressBar.getProgress() >= timerTask.progressBar.getMax()) {
                        timerTask.activity.runOnUiThread(new ProgressRunnable(this, 1));
                    }
                }
                break;
            }

            // once the countdown has passed, start the screen recording and show its progress
            case 2: {
                long now = DateUtils.currentTimeMillis();
                BroadcastRecorderService recorderService = (BroadcastRecorderService)this.payload;
                // diff counts from startTime, so the progress set below also includes the
                // countdown time.
                long diff = now - recorderService.startTime;
                // countdownDone latches: once elapsed time exceeds timerPeriod, it stays true for
                // all later ticks.
                if (!recorderService.countdownDone && diff > recorderService.timerPeriod)
                    recorderService.countdownDone = true;

                if (recorderService.countdownDone) {
                    // countdownCancelled is a one-shot guard. Projection setup and startRecording
                    // run only on the first tick after the countdown, even if they throw.
                    if (!recorderService.countdownCancelled)
                    {
                        recorderService.countdownCancelled = true;
                        try
                        {
                            // The order matters. First the microphone is unmuted and any earlier
                            // recording is stopped. Then a MediaProjection is obtained from the
                            // saved resultCode and intent, and the ScreenCaptureCallback is
                            // registered on handler. Only after that does recording start and get
                            // flagged.
                            AudioManager mgr = (AudioManager)recorderService.activity.getSystemService(Context.AUDIO_SERVICE);
                            mgr.setMicrophoneMute(false);
                            recorderService.stopRecording();
                            MediaProjectionManager service = (MediaProjectionManager)recorderService.activity.getSystemService("media_projection");
                            recorderService.mediaProjection = service.getMediaProjection(recorderService.resultCode, recorderService.projectionIntent);
                            recorderService.projectionCallback = new ScreenCaptureCallback(recorderService);
                            recorderService.mediaProjection.registerCallback(recorderService.projectionCallback, recorderService.handler);
                            recorderService.startRecording();
                            recorderService.recording = true;
                        }
                        catch (Exception e)
                        {
                            CrashReporter.instance.logError(e, true);
                        }
                    }

                    // Progress is set in whole seconds since startTime: diff 5400 sets 5. At max,
                    // UiTask code 8 is posted on each tick.
                    recorderService.progressBar.setProgress((int)diff / 1000);
                    if (recorderService.progressBar.getProgress() >= recorderService.progressBar.getMax()) {
                        recorderService.activity.runOnUiThread(new UiTask(this, 8));
                    }
                }
                break;
            }

            case 3: {
                // Broadcast heartbeat. Each working tick adds 2 to timerStart, which acts as the
                // clock for the keepalive and for the socket grace check.
                BroadcastController broadcastController = (BroadcastController)this.payload;
                boolean socketReady = true;

                try
                {
                    // the tick is skipped while the socket is down, after the first ticks, unless the stream is active
                    if (!broadcastController.liveActivity.isSocketReady())
                    {
                        // timerStart of 10 or more means at least five working ticks have passed.
                        // Before that, a down socket still counts as ready.
                        if (broadcastController.timerStart >= 10 && !broadcastController.liveActivity.screen.isActive()) {
                            socketReady = false;
                        }
                    }

                    // The tick does its work and breaks only when reconnectTimer exists, the
                    // activity is alive and not destroyed, and socketReady holds. Otherwise
                    // control falls through to cancelTimer below.
                    if (broadcastController.reconnectTimer != null) {
                        LiveVideoBroadcastActivity broadcastCtrl = broadcastController.liveActivity;
                        if (broadcastCtrl != null && !broadcastCtrl.destroyed && socketReady)
                        {
                            broadcastController.timerStart = broadcastController.timerStart + 2;
                            AppSession session = AppSession.instance;
                            // A keepalive with code 412 goes out when timerStart is a multiple of
                            // the poll interval. With interval 10, it is sent at 10, 20 and 30,
                            // which is every fifth tick. An interval of 0 throws
                            // ArithmeticException, which the catch logs.
                            if (session.userProfile.getPollInterval() != null && ((BroadcastController) this.payload).timerStart % session.userProfile.getPollInterval() == 0)
                            {
                                ChatCommandHandler broadcastService;
                                // In WebRTC mode, the keepalive goes only while the current
                                // viewer's peer is connected or ICE is checking.
                                if (((BroadcastController) this.payload).liveActivity.webRtcMode)
                                {
                                    VideoRendererRegistry registry = VideoRendererRegistry.getInstance();
                                    CaptureCallbacks viewer = registry.getCurrentViewer();

                                    if (viewer != null)
                                    {
                                        CameraSession cameraSession = (CameraSession)viewer;
                                        PeerSession sessionHelper = cameraSession.streamHolder;
                                        if (sessionHelper.isConnected() || sessionHelper.iceState.equals(PeerConnection.IceConnectionState.CHECKING)) {
                                            broadcastService = ((BroadcastController)this.payload).liveActivity.screen.getChatController();
                                            broadcastService.sendToServer(broadcastService.screen.session.getUserId(), "", 412);
                                        }
                                    }
                                }
                                else
                                {
                                    broadcastService = ((BroadcastController)this.payload).liveActivity.screen.getChatController();
                                    broadcastService.sendToServer(broadcastService.screen.session.getUserId(), "", 412);
                                }
                            }

                            // Reconnect watchdog. While reconnecting and not connected, a restart
                            // happens once getTimeout() ms have passed since startTime. Resetting
                            // startTime spaces later restarts by the same timeout.
                            if (((BroadcastController) this.payload).reconnecting && !((BroadcastController) this.payload).connected && ((BroadcastController) this.payload).reconnectTimer != null)
                            {
                                long now = DateUtils.currentTimeMillis();
                                if (now - ((BroadcastController) this.payload).startTime > ((BroadcastController) this.payload).getTimeout()) {
                                    // No restart happens while the activity is paused, the screen
                                    // is closing or an overlay is visible. The check repeats on
                                    // later ticks.
                                    if (!((BroadcastController)this.payload).liveActivity.isPaused() && !((BroadcastController) this.payload).liveActivity.screen.closing && !LiveVideoBroadcastActivity.isOverlayVisible()) {
                                        ((BroadcastController) this.payload).startTime = DateUtils.currentTimeMillis();
                                        String message = AppUtils.getString(R.string.peer_connection_error);
                                        if (((BroadcastController) this.payload).liveActivity.isPaused())
                                            ((BroadcastController) this.payload).liveActivity.showToast(message);
                                        else
                                            ((BroadcastController) this.payload).liveActivity.showSnackBar(message, 600000);
                                        ((BroadcastController)this.payload).restartPublishing();
                                    }
                                }
                            }

                            // Frame watchdog. A lastFrameSentTime older than 6000 ms is cleared,
                            // and connected is set false under connectionLock. A fresher one marks
                            // connected true. A null one leaves connected unchanged.
                            if (((BroadcastController) this.payload).lastFrameSentTime != null) {
                                if (DateUtils.currentTimeMillis() - ((BroadcastController)this.payload).lastFrameSentTime > 6000L) {
                                    ((BroadcastController)this.payload).lastFrameSentTime = null;
                                    synchronized (((BroadcastController) this.payload).connectionLock)
                                    {
                                        ((BroadcastController) this.payload).connected = false;
                                    }
                                } else {
                                    ((BroadcastController)this.payload).connected = true;
                                }
                            }
                            // This break is the only normal exit for a working tick. Falling past
                            // it reaches cancelTimer.
                            break;
                        }
                    }
                    ((BroadcastController)this.payload).cancelTimer();
                }
                catch (Exception e) {
                    CrashReporter.instance.logError(e, false);
                }
                break;
            }

            // drops entries that have waited more than 10 seconds
            case 4: {
                NextMatchController nextMatchController = (NextMatchController)this.payload;
                // childCount stays 0 unless the banner's container is found.
                int childCount = 0;

                try
                {
                    List timedOut = null;
                    // Only cells with index 1 or 2 can time out. Their userId value is used as a
                    // millisecond time, so a value set 10001 ms ago is dropped. Matches are
                    // gathered first and removed afterwards, so the list is not changed while it
                    // is walked.
                    for (int i = 0; i < nextMatchController.entries.size(); i++)
                    {
                        BattleCell cell = (BattleCell) nextMatchController.entries.get(i);
                        if (cell.index == 1 || cell.index == 2) {
                            if (DateUtils.currentTimeMillis() - cell.userId > 10000)
                            {
                                if (timedOut == null)
                                    timedOut = new ArrayList();

                                timedOut.add(cell);
                            }
                        }
                    }

                    if (timedOut != null) {
                        for (int i = 0; i < timedOut.size(); i++) {
                            BattleCell timedOutCell = (BattleCell)timedOut.get(i);
                            // For each dropped cell: remove it, cancel its join through the
                            // messenger, and clear latest when it holds the same player key.
                            nextMatchController.entries.remove(timedOutCell);
                            nextMatchController.messenger.cancelJoin(timedOutCell.player);
                            BattleCell pending = nextMatchController.entries.latest;
                            if (pending != null)
                            {
                                if (pending.player.getKey().equals(timedOutCell.player.getKey()))
                                    nextMatchController.entries.latest = null;
                            }
                        }
                    }

                    // With no latest entry, joinNextPending is asked to start the next one.
                    if (nextMatchController.entries.latest == null)
                        NextMatchController.joinNextPending(nextMatchController);

                    LiveVideoBroadcastActivity activity = nextMatchController.activity;
                    // A missing or destroyed activity cancels and nulls refreshTimer. The rest of
                    // this tick still runs.
                    if (activity == null || activity.destroyed) {
                        Timer timer = nextMatchController.refreshTimer;
                        if (timer != null) {
                            timer.cancel();
                            nextMatchController.refreshTimer = null;
                        }
                    }

                    // If the queue is empty but the banner still shows rows, the empty queue is
                    // sent. pendingId holds the last send time, so sends are over 10 s apart: a
                    // send at time t blocks the next one until t + 10001 ms.
                    if (nextMatchController.entries.isEmpty())
                    {
                        View bannerView = nextMatchController.bannerView;
                        if (bannerView != null) {
                            LinearLayout layout = bannerView.findViewById(R.id.nextMatchesContainer);
                            if (layout != null)
                                childCount = layout.getChildCount();
                        }

                        if (childCount > 0 && (nextMatchController.pendingId == null || DateUtils.currentTimeMillis() - nextMatchController.pendingId > 10000))
                        {
                            nextMatchController.pendingId = DateUtils.currentTimeMillis();
                            nextMatchController.messenger.sendQueue(nextMatchController.entries);
                        }
                    }
                }
                catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                break;
            }

            // Cases 5, 6, 7, 9, 10, 12 and 13 only post a runnable holding this task and a
            // sub-code to the activity reached through payload. What happens next depends on that
            // runnable and its code.
            case 5: {
                LiveOverlayController controller = (LiveOverlayController)this.payload;
                controller.activity.runOnUiThread(new DeferredTask(this, 1));
                break;
            }

            case 6: {
                BoardController boardController = (BoardController)this.payload;
                boardController.session.activity.runOnUiThread(new ActionRunnable(this, 7));
                break;
            }

            case 7: {
                GameHandler targetHandler1 = (GameHandler)this.payload;
                // The GameHandler owner is cast by code: to app.broadcast.ui.BroadcastController
                // here, and to LiveBroadcastController in case 13.
                app.broadcast.ui.BroadcastController boardScreen = (app.broadcast.ui.BroadcastController)targetHandler1.owner;
                boardScreen.activity.runOnUiThread(new ActionRunnable(this, 8));
                break;
            }

            case 8: {
                // Playback progress. While initial is false, each tick adds intervalMillis to
                // elapsedMillis. With interval 1000 and total 3000, the third tick reaches the
                // total, posts ActionRunnable code 16 to the player launcher's activity and
                // cancels the timer. A total of 0 or less cancels on the first non-initial tick.
                // While initial is true, nothing changes.
                ProgressTimer progressTimer = (ProgressTimer) this.payload;

                try {
                    if (!progressTimer.initial) {
                        progressTimer.elapsedMillis = (progressTimer.elapsedMillis + progressTimer.intervalMillis);
                        if (progressTimer.totalMillis > 0) {
                            if (progressTimer.elapsedMillis >= progressTimer.totalMillis) {
                                PlayerLauncher playerLauncher = progressTimer.listener;
                                if (playerLauncher != null) {
                                    // This inner try keeps a failed post from skipping the
                                    // timer.cancel that follows.
                                    try
                                    {
                                        playerLauncher.player.activity.runOnUiThread(new ActionRunnable(playerLauncher, 16));
                                    }
                                    catch (Exception e2) {
                                        CrashReporter.instance.logError(e2, true);
                                    }
                                }

                                progressTimer.timer.cancel();
                            }
                        } else {
                            progressTimer.timer.cancel();
                        }
                    }
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, false);
                }
                break;
            }

            case 9: {
                GameDialogController pollController = (GameDialogController)this.payload;
                pollController.host.activity.runOnUiThread(new ActionRunnable(this, 23));
                break;
            }

            case 10: {
                MatchScreen matchScreen = (MatchScreen)this.payload;
                BroadcastOverlayController broadcastOverlayController = (BroadcastOverlayController) matchScreen.host;
                broadcastOverlayController.activity.runOnUiThread(new ActionRunnable(this, 26));
                break;
            }

            case 11: {
                // Runs the user-name existence check for the watched field directly on the timer
                // thread, through the owner of the dialog's ProfileFieldValidator.
                PatternValidationWatcher validationWatcher = (PatternValidationWatcher) this.payload;
                ProfileFieldValidator fieldValidator = (ProfileFieldValidator) validationWatcher.dialog.textValidator;
                EditText editText = validationWatcher.editText;

                try {
                    fieldValidator.owner.checkUserNameExists(editText);
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                break;
            }

            case 12: {
                EngineHolder engineHolder = (EngineHolder)this.payload;
                engineHolder.owner.activity.runOnUiThread(new DispatchTask(this, 10));
                break;
            }

            case 13: {
                GameHandler targetHandler2 = (GameHandler)this.payload;
                LiveBroadcastController liveBroadcastController = (LiveBroadcastController)targetHandler2.owner;
                liveBroadcastController.activity.runOnUiThread(new DispatchTask(this, 11));
                break;
            }

            case 14: {
                // Blank search text does nothing. Otherwise the progress bar is shown and
                // UiTaskRunnable code 22 receives the input on the UI thread.
                MultiTextWatcher multiTextWatcher = (MultiTextWatcher)this.payload;
                GifPickerController gifPickerController = (GifPickerController)multiTextWatcher.data;
                if (!AppUtils.isBlank(gifPickerController.searchInput.getText())) {
                    EditText editTextComp = gifPickerController.searchInput;
                    gifPickerController.activity.showProgressBar();
                    gifPickerController.activity.runOnUiThread(new UiTaskRunnable(gifPickerController, editTextComp, 22));
                    break;
                }
                break;
            }

            case 15: {
                // Asks the web socket of the MainActivity held by TaskHandler to connect. A
                // context of another type, or a null socket, ends in the Throwable catch.
                try {
                    ((MainActivity) app.streaming.mux.TaskHandler.getInstance().context).getWebSocket().connect(null);
                    GameHandler targetHandler3 = (GameHandler)this.payload;
                    DateUtils.currentTimeMillis();
                    targetHandler3.getClass();
                } catch (Throwable e) {
                    CrashReporter.instance.logError(e, true);
                }
                break;
            }

            case 16: {
                try {
                    // DelayedRunnable code 4 is posted only when payload is non-null and the top
                    // activity is a ChatActivity.
                    BaseActivity activity = ActivityTracker.getTopActivity();
                    ChatActivity chatActivity = (ChatActivity)this.payload;
                    if (chatActivity != null && activity instanceof ChatActivity) {
                        chatActivity.runOnUiThread(new DelayedRunnable(this, 4));
                    }
                } catch (Throwable e) {
                    CrashReporter.instance.logError(e, true);
                }
                break;
            }

            default: {
                // Reached by any code outside 0 to 16, negatives included. payload must then be an
                // app.gifts.ActionDispatcher, which receives an app.ui4.ActionDispatcher built
                // from this task and code 4.
                app.gifts.ActionDispatcher actionDispatcher = (app.gifts.ActionDispatcher)this.payload;
                // Any taskId not listed above dismisses the dispatcher's dialog.
                actionDispatcher.dismissDialog(new ActionDispatcher(this, 4));
                break;
            }
        }
    }
}
