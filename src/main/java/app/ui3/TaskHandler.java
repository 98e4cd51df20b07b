/*
 * A general callback object: kind picks the behaviour each listener method runs, and holder and
 * target carry the two objects that behaviour casts and works on. Constructors fix kind and fill
 * the two fields, while create wires a camera session, a peer session and a shared RenderState
 * together. The listener methods cover animation completion counts, value pickers, bitmap loads,
 * text input, show and hide timing on a handler, HTTP replies and a switch toggle. Other methods
 * inflate broadcast layouts, build a sorted score overlay, show a bottom dialog, and run video
 * transcoding or multi-step export through editing sessions started with an EditorHolder kept in
 * target. Most failures are logged through CrashReporter instead of rethrown.
 */
package app.ui3;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.util.Size;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import app.audiomix.EditorHolder;
import app.audiomix.PlaybackListener;
import app.audiomix.VideoExportSpec;
import app.audiomix.ViewUpdater;
import game.board.LevelState;
import app.bubble.BubbleBoard;
import app.bubble.EventRelay;
import app.bubble.PauseRunner;
import app.bubble2.FlyingBubble;
import app.broadcast.VideoRendererRegistry;
import app.broadcast.ui.BroadcastController;
import app.broadcast.ui.CoinDialogController;
import app.broadcast.ui.RangeCallback;
import app.broadcast.ui.StreamState;
import app.call.HttpSender;
import app.call.PeerSession;
import app.call.SignalCallback;
import app.callback.ImageLoader;
import app.candy.CandyCellAnimator;
import app.concurrent.BackgroundExecutors;
import app.customgame.BroadcastOverlayController;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.ViewHelper;
import app.dialog.TaskRunnable;
import app.dialog.TouchDispatcher;
import app.dispatch.UiActionTask;
import app.effects.GameConstants;
import app.effects.ScreenListener;
import app.gl.StaticBitmapRenderer;
import app.gl.TimedFrameRenderer;
import app.group.GroupInfo;
import app.json.AppUtils2;
import app.json.MediaUtils;
import app.lazy.UnsetMarker;
import kotlin.Unit;
import app.live.overlay.EditSession;
import app.live.overlay.LooperHandler;
import app.live.overlay.ReactionOverlay;
import app.live.ui.GameSetupDialog;
import app.live.ui.InviteHelper;
import app.live.ui.ValueChangeListener;
import app.media.AddFilterAction;
import app.media.CutVideoAction;
import app.media.ProgressReporter;
import app.media.RemoveBgmAction;
import app.net.DeferredTask;
import app.overlay.OverlayListener;
import app.tiles.UiTaskRunnable;
import app.compose.ComposeTask;
import app.ui.MatchScreen;
import app.ui4.ActivityTracker;
import app.ui4.CallbackListener;
import app.ui4.LoadCallback;
import app.ui4.ProgressDialogHelper;
import R.AppCallbacks;
import callbacks.Invoker1;
import init.Initializer;
import app.game.Callback2;
import app.game.TileSlot;
import modes.ExecutionMode;
import render2.RenderState;
import tasks.QueuedTask;
import tasks.TaskDefaults;
import tasks.TaskHost;
import video.CameraSession;

import com.mobile.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.broadcast.game.bubble.view.BSSurfaceView;
import com.mobile.eris.custom.BitmapCallback;
import com.mobile.eris.custom.CheckValidator;
import com.mobile.eris.custom.InputCallback;
import com.mobile.eris.custom.LabelWithCheckBox;
import com.mobile.eris.custom.SeekBarRangeSelector;
import com.mobile.eris.custom.ViewDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

import xyz.schwaab.avvylib.AvatarView;

/**
 * One instance can serve any of these interfaces, but each method works only when holder and
 * target hold the types it casts to. A mismatch throws ClassCastException, which most methods
 * catch and log.
 */
public final class TaskHandler implements CheckValidator, BitmapCallback, CallbackListener, OverlayListener, RangeCallback, Callback2, Callback, ScreenListener, InputCallback, ValueChangeListener {
    /**
     * Branch selector read by onFinished, onValueSet and onBitmapReady. The dedicated constructors
     * fix 22, 10, 24, 23 and 11, and create uses 21.
     */
    public final int kind;
    /**
     * Untyped partner objects whose meaning depends on kind; for example, kind 5 expects a
     * CoinDialogController in holder and a TextView in target. Both fields are mutable: showDialog
     * may replace holder and inflateView replaces target after construction.
     */
    public Object holder;
    public Object target;

    public TaskHandler(int kind) {
        this.kind = kind;
    }

    /**
     * Takes target before host, while the four-argument constructor takes host first, so callers
     * must match the order of the overload they pick.
     */
    public TaskHandler(Object target, Object host, int kind) {

        this.kind = kind;

        this.target = target;
        this.holder = host;
    }



    public TaskHandler(Object host, int kind, Object target,
                       boolean flag) {

        this.kind = kind;

        this.holder = host;
        this.target = target;
    }

    /**
     * The fresh Object in holder gives populateOverlay a private lock to synchronize on, and
     * target carries the MatchScreen it reads from.
     */
    public TaskHandler(MatchScreen matchScreen) {
        this.kind = 22;
        this.holder = new Object();
        this.target = matchScreen;
    }

    /**
     * target becomes an EditorHolder wrapping this handler. exportVideo and addVideoFilter cast
     * target to EditorHolder and start their sessions with it, so they need an instance built here
     * or with target otherwise set to one.
     */
    public TaskHandler(BaseActivity activity,
                       PlaybackListener playbackListener) {
        this.kind = 10;
        this.holder = playbackListener;
        synchronized (ReactionOverlay.getInstance()) {
            activity.getApplicationContext();
        }

        this.target = new EditorHolder(this);
    }

    /**
     * holder stays null, so showDialog builds its ViewDialog from the activity in target on its
     * first call. inflateView creates this kind on first use for a stream state.
     */
    public TaskHandler(LiveVideoBroadcastActivity activity) {
        this.kind = 24;
        this.target = activity;
    }

    /**
     * holder is a lazy value from MediaUtils.createLazy, built with an Initializer bound to this
     * handler.
     */
    public TaskHandler(TaskHost taskHost) {
        this.kind = 23;
        this.target = taskHost;
        this.holder = MediaUtils
                .createLazy(new Initializer(this, 2));
    }

    /**
     * target is a LooperHandler bound to the main looper, and holder starts as an empty HashMap.
     */
    public TaskHandler() {
        this.kind = 11;
        this.target = new LooperHandler(this, Looper.getMainLooper(),
                1);
        this.holder = new HashMap<>();
    }

    /**
     * Builds a kind-21 handler around one RenderState that serves as its holder, the camera
     * session's view holder, and the peer session's request and watchdog session info. The camera
     * and peer sessions point at each other through streamHolder and listener. The peer session is
     * set to prefer H264, and the camera session is stored as target.
     */
    public static TaskHandler create() {
        TaskHandler dispatcher = new TaskHandler(21);
        RenderState peerHolder = new RenderState();
        dispatcher.holder = peerHolder;

        CameraSession capture = new CameraSession();
        capture.viewHolder = peerHolder;

        PeerSession streamHolder = new PeerSession(new EventRelay(capture, 14));
        capture.streamHolder = streamHolder;
        streamHolder.listener = capture;
        streamHolder.request = peerHolder;
        streamHolder.watchdog.sessionInfo = peerHolder;

        VideoRendererRegistry
                .getInstance()
                .getClass();
        ActivityTracker.getTopActivity();

        streamHolder.preferH264 = true;
        dispatcher.target = capture;
        return dispatcher;
    }

    /**
     * Queues a QueuedTask for handler and callback on the background executor, wrapped in a
     * DeferredTask. A set bit of value 2 in flags picks OPTIMAL, otherwise STABLE: flags 3 gives 3
     * & 2 = 2, so OPTIMAL, while flags 1 gives 0, so STABLE.
     */
    public static void runTask(TaskHandler handler,
            Invoker1 callback, int flags) {
        AppCallbacks executorService = TaskDefaults.callbacks;

        ExecutionMode expectedState = ExecutionMode.STABLE;
        ExecutionMode currentState = (flags & 2) != 0 ? ExecutionMode.OPTIMAL
                : expectedState;

        InviteHelper failureCallback = new InviteHelper(
                7);

        QueuedTask paramUnit = new QueuedTask(
                handler, callback, callback, currentState, failureCallback);

        Object result;
        try {
            BackgroundExecutors
                    .executor.submit(
                            new DeferredTask(
                                    paramUnit, 14));

            result = Unit.INSTANCE;
        } catch (Throwable e) {
            result = app.json.AppUtils
                    .createFailure(e);
        }

        // A successful submit leaves Unit, which is not an UnsetMarker, so errorIfAny stays null.
        // A caught throwable is wrapped by createFailure, and its exception is read back only if
        // that wrapper is an UnsetMarker.
        Throwable errorIfAny = result instanceof UnsetMarker ? ((UnsetMarker) result).exception : null;
        if (errorIfAny != null) {

            // the callback still gets an answer when the task could not be queued
            callback.invoke("");

            CrashReporter.instance
                    .logError(
                            errorIfAny, true);
        }
    }

    /**
     * Dispatches completion by kind. Kind 18 counts animation ends and posts a follow-up when all
     * are done, 15 attempts a swap, 7 pops and re-targets a flying bubble, and any other kind
     * finishes an avatar send animation.
     */
    @Override
    public void onFinished() {

        switch (kind) {
            case 18:

                try {

                    CandyCellAnimator
                        assetsCoin = (CandyCellAnimator) holder;
                    TaskHandler next = (TaskHandler) target;

                    // continue only once every animation has ended
                    boolean allAnimEnded = ++assetsCoin.index
                        == assetsCoin.price;

                    // index counts ends up to price. With price 3, the third end makes index 3 and
                    // posts the UiTaskRunnable to the activity's handler. A fourth end would make
                    // 4 and post nothing, so the follow-up is posted once.
                    if (allAnimEnded) {
                        BroadcastOverlayController pWindowHostCtor
                                = (BroadcastOverlayController) assetsCoin.data;
                        pWindowHostCtor.activity.getHandler()
                                .post(new UiTaskRunnable(assetsCoin, next, 6));

                    }

                } catch (Exception e) {
                    CrashReporter
                            .instance.logError(e, true);
                }

                break;
            case 15:


                // These casts sit outside the try, so a wrong holder or target throws to the
                // caller instead of being logged.
                EventRelay gotItButton =
                        (EventRelay) target;
                GameConstants relativeLayout =
                        (GameConstants) holder;

                try {

                    GameConstants.trySwap(relativeLayout, gotItButton);

                } catch (Exception e) {
                    // When trySwap throws, the relay is still passed to notifyDone before the
                    // error is logged.
                    relativeLayout.notifyDone(gotItButton);
                    CrashReporter
                            .instance.logError(e, true);
                }

                break;
            case 7:


                TileSlot _TileSlot = (TileSlot) target;
                ReactionOverlay direction = (ReactionOverlay) holder;

                try {


                    FlyingBubble candy = (FlyingBubble) direction.state;
                    BubbleBoard board = (BubbleBoard) direction
                            .store;
                    PauseRunner candyGame =
                            (PauseRunner) direction
                                    .target;
                    // The bubble is unsettled, popped at the slot's tile, and its matches are
                    // removed. Then rect is set to the tile bounds and that same value is handed
                    // to findTarget.
                    candy.settled = false;

                    board.popBubble(
                            candyGame, candy, _TileSlot.tile,
                            4);

                    board.removeMatches(candy, false);

                    candy.findTarget(candy.rect = _TileSlot.tile.bounds);


                } catch (Exception e) {
                    CrashReporter
                            .instance.logError(e, true);
                }

                break;
            default:

                // holder is the CandyCellAnimator and target the row view. The view's tag must be
                // a LevelState; it is recorded as sent in the overlay's media cache after the
                // avatar stops animating and the controller runs against the view.
                CandyCellAnimator
                        controller = (CandyCellAnimator) this.holder;
                View view = (View) target;

                try {

                    AvatarView viewItem =
                            view
                                    .findViewById(2131362604);
                    viewItem.setAnimating(false);

                    CandyCellAnimator.runOnMainThread(controller, view);

                    LevelState modelUid =
                            (LevelState) view.getTag();

                    BroadcastOverlayController pWindowHostCtor
                            = (BroadcastOverlayController) controller.data;
                    pWindowHostCtor.overlayHost
                            .options.panel
                            .mediaCache
                            .addSent(modelUid, true);

                } catch (Exception e) {
                    CrashReporter
                            .instance.logError(e, true);
                }
        }
    }


    /**
     * Kind 5 stores the value as the coin dialog's bet amount; every other kind stores it as the
     * game setup level. Both write it into the TextView in target with the same format string
     * resource.
     */
    @Override
    public void onValueSet(int value) {
        switch (kind) {

            case 5:


                try {

                    CoinDialogController container =
                            (CoinDialogController) holder;
                    container.betAmount = value;

                    TextView viewHolder =
                            (TextView) target;
                    String textSupport =
                            AppUtils
                                    .getString(2131952123, value);
                    viewHolder.setText(textSupport);

                } catch (Exception e) {
                    CrashReporter
                            .instance.logError(e, true);
                }

                break;
            default:

                try {

                    GameSetupDialog gameSettingDialog
                            = (GameSetupDialog) holder;
                    gameSettingDialog.level = value;

                    TextView countDownText
                            = (TextView) target;
                    String text1 = AppUtils
                            .getString(2131952123, value);
                    countDownText.setText(text1);

                } catch (Exception e) {
                    CrashReporter
                            .instance.logError(e, true);
                }

                break;
        }
    }

    /**
     * Kind 2 ignores the bitmap and reports the RelativeLayout in holder to the LoadCallback in
     * target. Other kinds hand the bitmap to an ActionRunnable run on the UI thread of the
     * activity reached through the ViewUpdater in holder.
     */
    @Override
    public void onBitmapReady(Bitmap bitmap) {

        switch (kind) {
            case 2:

                try {

                    LoadCallback callback
                            = (LoadCallback) target;
                    RelativeLayout viewHolder
                            = (RelativeLayout) holder;
                    callback
                            .onSuccesfull(viewHolder);

                } catch (Exception e) {
                    CrashReporter
                        .instance.logError(e, true);
                }

                break;

            default:

                // Unlike kind 2, this path has no try, so a wrong holder type throws to the
                // caller.
                ViewUpdater
                        imageViewer =
                        (ViewUpdater) holder;

                imageViewer.owner.activity
                        .runOnUiThread(
                                new app.capture.ActionRunnable(this,
                                        bitmap, 26));

        }

    }


    /**
     * The InputCallback in target checks the input first. Only when it returns true is the value
     * copied into the selector's text, and any exception yields false.
     */
    @Override
    public boolean onInput(View view, String key, String value, List items) {

        try {

            boolean isFAB = ((InputCallback) target)
                .onInput(view, key, value, items);

            if (!isFAB)
                return false;

            SeekBarRangeSelector notificationView =
                    (SeekBarRangeSelector) holder;

            notificationView.text.setText(value);

            return true;

        } catch (Exception e) {
            CrashReporter
                .instance.logError(e, true);
        }

        return false;
    }

    /**
     * Schedules ActionRunnable kind 5 three seconds later on the WordGameBase handler, creating
     * that handler on first use. The no-argument Handler constructor binds to the calling thread's
     * looper, so this must run on a looper thread. onHide cancels the same handler's pending work.
     */
    @Override
    public void onShow() {


        WordGameBase inst =
                (WordGameBase) holder;

        try {

            if (inst.handler == null) {
                inst.handler = new Handler();
            }

            inst.handler
                    .postDelayed(new ActionRunnable(this,
                            5
                    ),
                    3000L
            );


        } catch (Exception e) {
            CrashReporter
                .instance.logError(e, true);
        }
    }

    /**
     * Dismisses only when a dialog exists and is showing, so it does nothing before showDialog
     * runs or when the dialog is already hidden.
     */
    public void dismissDialog() {

        ViewDialog inlEditor = (ViewDialog) holder;

        if (inlEditor != null && inlEditor.isShowing()) {
            ((ViewDialog) holder).dismiss();
        }
    }


    @Override
    public void onConfirm() {
    }

    /**
     * Passing null to removeCallbacksAndMessages removes every pending callback and message, so a
     * runnable scheduled by onShow that has not yet run is dropped. A handler that was never
     * created is skipped.
     */
    @Override
    public void onHide() {

        try {

            Handler hostHandler = ((WordGameBase) holder).handler;

            if (hostHandler != null) {
                hostHandler.removeCallbacksAndMessages(null);
            }

        } catch (Exception e) {
            CrashReporter
                .instance.logError(e, true);
        }
    }

    /**
     * reversed picks between the two surface layouts; the inflated layout replaces target, and its
     * surface view gets the controller as handler. For the non-reversed layout, the stream state's
     * surface handler is created on first use. A touch dispatcher is then attached to the surface
     * view found in the host's view coordinator layout, not in the layout just inflated.
     */
    public void inflateView(boolean reversed) {


        BroadcastController controller =
                (BroadcastController) this.holder;

        try {

            ViewGroup layout = (ViewGroup) controller.activity.getLayoutInflater().inflate(
                    reversed ? R.layout.live_bs_vpc_layout
                            : R.layout.live_bs_vpa_layout, null);

            this.target = layout;

            BSSurfaceView bsSurfaceView =
                    layout.findViewById(R.id.bgSurfaceView
                    );
            BroadcastController cancelListener
                    = controller;
            bsSurfaceView
                    .setBSHandler(cancelListener);

            if (!reversed) {

                StreamState dispatcher = controller
                        .streamState;
                TaskHandler dispatcher2 =
                        (TaskHandler)
                            dispatcher
                                .surface;
                BroadcastController host = (BroadcastController) dispatcher
                        .player;

                // created on first use
                if (dispatcher2 == null) {
                    dispatcher2 =
                            new TaskHandler(host.activity);
                    dispatcher.surface = dispatcher2;
                }

                ViewGroup viewHolder =
                        (ViewGroup) host.viewCoordinator.target;
                bsSurfaceView = viewHolder.findViewById(R.id.bgSurfaceView);
                TouchDispatcher _TouchDispatcher = new TouchDispatcher(dispatcher, 11);
                bsSurfaceView.setOnTouchListener(_TouchDispatcher);
            }

        } catch (Exception e) {
            CrashReporter
                .instance.logError(e, true);
        }
    }

    /**
     * Reads the whole body as a string and passes null when AppUtils.isEmpty reports it empty, a
     * parsed JSONObject otherwise. For example, a body of {} gives an empty object, while text
     * that is not JSON throws JSONException and the callback gets onFailed instead. The finally
     * block closes the response on every path.
     */
    @Override
    public void onResponse(Call call, Response response) {
        SignalCallback SignalCb = (SignalCallback) target;
        HttpSender sender = (HttpSender) holder;

        try {
            String body = response.body().string();
            SignalCb.onResponse(AppUtils.isEmpty(body) ? null : new JSONObject(body));
        } catch (Exception e) {
            CrashReporter.instance.logError(e, false);
            try {
                SignalCb.onFailed();
            } catch (Exception e2) {
                CrashReporter.instance.logError(e2, false);
            }
        } finally {
            if (response != null) {
                try {
                    response.close();
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, false);
                }
            }
        }
    }


    /**
     * Network failures go straight to onFailed; the IOException itself is not passed on.
     */
    @Override
    public void onFailure(Call call, IOException exception) {
        SignalCallback SignalCb = (SignalCallback) target;
        HttpSender sender = (HttpSender) holder;

        try {
            SignalCb.onFailed();
        } catch (Exception e) {
            CrashReporter
                    .instance.logError(e, false);
        }
    }

    /**
     * Builds the score panel once, using holder as the lock. If blinder already contains the
     * dynamic container, it returns without adding a second one.
     */
    public void populateOverlay(ViewGroup blinder, FrameLayout mFlexboxLayout) {


        try {


            synchronized (holder) {


                if (
                        blinder.findViewById(
                                R.id.bs_dynamic_container
                        ) != null) {
                    return;
                }

                View containerView = (View)
                    ((SessionController)
                        ((MatchScreen)
                            target)
                        .root)
                    .activity
                    .getViewFromLayout(
                            R.layout.og_game_display,
                            null
                    );


                LinearLayout backLayout = containerView.findViewById(R.id.layout_vertical);
                ViewGroup rankingListView = containerView.findViewById(R.id.status_view);

                // The panel starts invisible at x 0 and the flexbox's y. Its width, held in
                // height, is the flexbox's measured width minus 8dp, and its height wraps content.
                // Before the flexbox is measured its measured width is 0, which gives a negative
                // width.
                containerView.setVisibility(View.INVISIBLE);
                containerView.setX(0);
                containerView.setY(mFlexboxLayout.getY());

                int getMsgPanelHeight = ViewGroup.LayoutParams.WRAP_CONTENT;

                int marginHorizontal = 8;

                int margin = AppUtils
                        .dpToPx(marginHorizontal);


                int height = mFlexboxLayout
                        .getMeasuredWidth() - margin;

                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(height, getMsgPanelHeight);

                containerView.setLayoutParams(lp);

                HashMap<GroupInfo, Integer> updateSection = ((SessionController) ((MatchScreen) target).root)
                        .panel
                        .mediaCache.targetScores;

                // Copies the score map entries so they can be sorted. With scores {A=5, B=9}, the
                // rows come out as B at rank 1, then A at rank 2.
                List<Map.Entry<GroupInfo, Integer>> set1 = new ArrayList<>(updateSection
                        .entrySet());

                // highest score first
                Collections.sort(set1, Collections.reverseOrder(Map.Entry.comparingByValue()));

                int sp = AppUtils.dpToPx(13);

                // groupKey is the 1-based rank drawn in each row. Since it starts at 1, the
                // groupKey > 0 test passes for every row, and each row gets a 4dp top margin.
                int groupKey = 1;

                for (Map.Entry<GroupInfo, Integer> info : set1) {


                    GroupInfo groupInfo = info.getKey();

                    View horizontalLayout = ((SessionController) ((MatchScreen) target).root)
                        .activity
                        .getViewFromLayout(R.layout.og_display_row, null);

                    View colorBar = horizontalLayout.findViewById(R.id.color_bar);
                    LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, getMsgPanelHeight);
                    if (groupKey > 0) {
                        lp2
                                .topMargin = AppUtils.dpToPx(4);
                    }

                    // memberCount is used directly as the bar's colour int.
                    colorBar.setBackgroundColor(groupInfo.memberCount);

                    horizontalLayout.setLayoutParams(lp2);

                    TextView nickName = horizontalLayout.findViewById(
                        R.id.layout_player_profile);
                    ImageView score = horizontalLayout.findViewById(R.id.status_label);

                    ImageView leftImage = horizontalLayout.findViewById(R.id.player_number_image_view);
                    Bitmap cachedBitmap = ImageLoader
                            .getInstance().buildNumberBitmap(2, groupKey, sp, ((SessionController) ((MatchScreen) target).root)
                            .activity, null);
                    leftImage
                            .setImageBitmap(cachedBitmap);

                    nickName
                            .setText(groupInfo.groupId);


                    int sp2 = AppUtils.dpToPx(14);
                    ImageLoader imageViewer = ImageLoader
                            .getInstance();
                    LiveVideoBroadcastActivity mActivity2 = ((SessionController) ((MatchScreen) target).root)
                            .activity;
                    // The rank image is drawn at 13dp and the score image at 14dp, each as a
                    // number bitmap from ImageLoader.
                    Bitmap bitmap = imageViewer
                            .buildNumberBitmap(1, info.getValue(), sp2, mActivity2, null);


                    score
                            .setImageBitmap(bitmap);

                    // Each row's left margin is set to the panel width taken from lp.
                    lp2.leftMargin = lp.width;

                    ViewHelper.addViewQuietly(
                            backLayout, horizontalLayout);

                    groupKey++;

                }


                containerView
                        .setTag(R.id.finishedHere3, "4"
                        );

                // The panel is inserted at child index 1 of blinder and stays invisible. The
                // UiActionTask is queued on the status view's message queue, so it runs after this
                // method returns.
                ViewHelper.addViewAt(
                        1, containerView, blinder);

                rankingListView.post(new UiActionTask(rankingListView, containerView, mFlexboxLayout, backLayout, 13
                ));
            }

        } catch (Exception e) {
            CrashReporter
                .instance.logError(e, true);
        }
    }

    /**
     * Forwards cancellation to WordGameManager.onAnswerSubmitted with the manager in holder and
     * the edit text in target.
     */
    @Override
    public void onCancel() {

        WordGameManager.onAnswerSubmitted((WordGameManager) holder, (AppCompatEditText) target);
    }

    /**
     * Creates the ViewDialog on the first call from the activity in target and reuses it
     * afterwards, replacing its content with view each time. The window is undimmed, anchored to
     * the bottom with the dialog style's animations, sized to width by height, and shown. The
     * returned dialog is the one kept in holder, so dismissDialog can close it.
     */
    public ViewDialog showDialog(int width, View view, int height) {

        if (((ViewDialog) holder) == null) {
            LiveVideoBroadcastActivity groupScreen = (LiveVideoBroadcastActivity) target;
            holder = new ViewDialog(groupScreen, R.style.DialogStyle);
        }

        ((ViewDialog) holder).setContentView(view);

        Window window = ((ViewDialog) holder).getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.windowAnimations = R.style.DialogStyle;
        wlp.gravity = Gravity.BOTTOM;

        wlp.width = width;
        wlp.height = height;

        window.setAttributes(wlp);

        ((ViewDialog) holder).show();

        return ((ViewDialog) holder);
    }


    /**
     * Reads size, bitrate and rotation from the input. Missing numeric metadata makes
     * Integer.valueOf throw, which is logged and returns false. Returns true when a compose job is
     * started or one is already running, and false when no conversion is needed.
     */
    public boolean transcodeVideo(ProgressDialogHelper progressHelper, File inputFilePath, File outputFilePath, int width, int height, boolean forceSize) {
        MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
        try {

            metaRetriever.setDataSource(inputFilePath.getAbsolutePath());

            int videoWidth = Integer.valueOf(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            int videoHeight = Integer.valueOf(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            int videoBitrate = Integer.valueOf(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE));

            String rotation = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);

            int videoRotation = (AppUtils.isEmpty(rotation)) ? 0 : Math.abs(Integer.valueOf(rotation));
            metaRetriever.release();


            // isPortraitVideo compares the requested width and height parameters, not the source
            // video's.
            final boolean isPortraitVideo = width > height;


            final boolean isHdVideo = videoBitrate > 1572864;//1.5 Mbit/s

            // a rotation of 90 or 270 swaps the stored dimensions
            if (videoRotation == 90 || videoRotation == 270) {
                //height actually width, so swapping height and width
                int temp = videoHeight;
                videoHeight = videoWidth;
                videoWidth = temp;
            }

            // With forceSize false, only a source of exactly 720 by 1280 after rotation counts as
            // not large. For example, 1080 by 1920 is large and is scaled to 720 by 1280, while
            // 720 by 1280 with forceSize false skips the whole block and returns false.
            boolean isLargeVideo = (forceSize) ? true : (!(videoWidth == 720 && videoHeight == 1280));

            if (isLargeVideo || (forceSize && (isPortraitVideo || isHdVideo))) {
                ComposeTask mapTiles = new ComposeTask(inputFilePath.getPath(), outputFilePath.getPath());

                mapTiles.listener = new EditorHolder(this);
                // A bitrate above 1572864 is capped to 1572864, and a bitrate below it is kept.
                // Exactly 1572864 meets neither test and leaves the ComposeTask value unset. For
                // example, 3000000 becomes 1572864 and 1000000 stays 1000000.
                if (isHdVideo || videoBitrate < 1572864)
                    mapTiles.bitrate = (videoBitrate > 1572864) ? 1572864 : videoBitrate;

                // When width exceeds height, the output is cropped from the top edge to the
                // requested height.
                if (isPortraitVideo) {
                    mapTiles.cropTop = 0;
                    mapTiles.cropHeight = height;
                }
                if (isLargeVideo) {
                    mapTiles.outputSize = new Size(720, 1280);
                }

                // The progress dialog is shown before the running-task check, so it also appears
                // when a task is already running and true is returned.
                progressHelper.show(false);
                if (mapTiles.currentTask != null) {
                    return true;
                }
                // The single-thread executor is created only if this ComposeTask has none. The
                // TaskRunnable then runs the job off the calling thread.
                if (mapTiles.executor == null) {
                    mapTiles.executor = Executors.newSingleThreadExecutor();
                }
                mapTiles.executor.execute(new TaskRunnable(mapTiles, 9));


                return true;
            }
        } catch (Exception e) {
            CrashReporter
                    .instance.logError(e, true);
            // On failure, release is attempted again, and an error from it is logged as well.
            try {
                metaRetriever.release();
            } catch (Exception e2) {
                CrashReporter.instance.logError(e2, false);
            }
        }

        return false;
    }


    /**
     * Builds up to four edit actions from the spec and returns -1 without creating a session when
     * none apply. Every action reads the spec's input file and writes its output file. For
     * example, trimStart 0 with trimEnd equal to videoLength, no music, original audio kept and no
     * overlay gives -1.
     */
    public long exportVideo(VideoExportSpec createVideoObject) {

        CutVideoAction trimVideo = null;

        //if video is not of full size or trimmed from start then trim it first
        if (createVideoObject.trimStart > 0 || createVideoObject.trimEnd < createVideoObject.videoLength) {
            trimVideo = new CutVideoAction("ActionCutVideo");//first trim video
            trimVideo.startTime = createVideoObject.trimStart;
            // The trim duration is trimEnd minus trimStart: for trimStart 2000 and trimEnd 7000,
            // the cut starts at 2000 and lasts 5000 in the spec's units.
            trimVideo.duration = createVideoObject.trimEnd - createVideoObject.trimStart;
            trimVideo.inputFile = createVideoObject.inputFile;
            trimVideo.outputFile = createVideoObject.outputFile;
        }

        ProgressReporter addVideoBgm = null;
        if (createVideoObject.bgmFile != null) {
            addVideoBgm = new ProgressReporter("ActionAddVideoBgm");
            addVideoBgm.startTime = createVideoObject.bgmStart;
            addVideoBgm.duration = createVideoObject.bgmEnd - createVideoObject.bgmStart;

            addVideoBgm.audioFile = createVideoObject.bgmFile;
            addVideoBgm.inputFile = createVideoObject.inputFile;
            addVideoBgm.outputFile = createVideoObject.outputFile;
            // Music is mixed with the existing audio unless replaceAudio is set.
            addVideoBgm.mixAudio = !createVideoObject.replaceAudio;


        }

        RemoveBgmAction removeVideoBgm = null;
        if (!createVideoObject.keepOriginalAudio) {

            removeVideoBgm = new RemoveBgmAction("ActionRemoveVideoBgm");
            // The removal covers the span trimEnd minus trimStart, even when no trim action is
            // made.
            removeVideoBgm.duration = createVideoObject.trimEnd - createVideoObject.trimStart;
            removeVideoBgm.inputFile = createVideoObject.inputFile;
            removeVideoBgm.outputFile = createVideoObject.outputFile;
        }


        AddFilterAction addVideoFilter = null;
        if (createVideoObject.overlayBitmap != null) {
            // The overlay renderer gets the bitmap, the bitmap's own size and the spec's
            // animation, and draws with an anti-aliased paint.
            StaticBitmapRenderer f = new StaticBitmapRenderer();
            f.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            f.bitmap = createVideoObject.overlayBitmap;
            f.width2 = createVideoObject.overlayBitmap.getWidth();
            f.height2 = createVideoObject.overlayBitmap.getHeight();
            f.animation = createVideoObject.animation;

            addVideoFilter = new AddFilterAction("ActionAddVideoFilter");
            addVideoFilter.bitmapRenderer = f;
            addVideoFilter.inputFile = createVideoObject.inputFile;
            addVideoFilter.outputFile = createVideoObject.outputFile;
        }


        if (addVideoBgm == null && removeVideoBgm == null && trimVideo == null && addVideoFilter == null) {
            return -1;
        }
        EditSession videoProcessingSession = ReactionOverlay.getInstance().createSession();

        // Actions join the session in this order: trim, filter, audio removal, then music. The
        // session is started with the EditorHolder in target, and its return value is passed back.
        if (trimVideo != null) {
            videoProcessingSession.add(trimVideo);
        }
        if (addVideoFilter != null) {
            videoProcessingSession.add(addVideoFilter);
        }
        if (removeVideoBgm != null) {
            videoProcessingSession.add(removeVideoBgm);
        }
        if (addVideoBgm != null) {
            videoProcessingSession.add(addVideoBgm);
        }

        return videoProcessingSession.start((EditorHolder) target);
    }

    /**
     * Runs a single filter step that draws the bitmap list over duration seconds. It is started
     * the same way as exportVideo, with the EditorHolder in target.
     */
    public long addVideoFilter(File videoFile, File outputFile, ArrayList bitmapList, long duration) {
        TimedFrameRenderer f = new TimedFrameRenderer();
        f.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        f.durationSeconds = duration;
        f.frames = bitmapList;
        AddFilterAction addVideoFilter = new AddFilterAction("ActionAddVideoFilter");
        addVideoFilter.timedRenderer = f;
        addVideoFilter.inputFile = videoFile;
        addVideoFilter.outputFile = outputFile;


        EditSession videoProcessingSession = ReactionOverlay.getInstance().createSession();
        videoProcessingSession.add(addVideoFilter);
        return videoProcessingSession.start((EditorHolder) target);
    }

    /**
     * Records isOn in the shared broadcast settings, then shows or hides both the checkbox in
     * target and the parent of the text view in holder. It always returns false.
     */
    @Override
    public boolean onValueChanged(String switchName, boolean isOn) {
        BroadcastSettingsDialog.sharedSettings.filled = isOn;
        ((LabelWithCheckBox) target).setVisibility(isOn ? View.VISIBLE : View.GONE);
        ((ViewGroup) ((TextView) holder).getParent()).setVisibility(isOn ? View.VISIBLE : View.GONE);
        return false;
    }
}
