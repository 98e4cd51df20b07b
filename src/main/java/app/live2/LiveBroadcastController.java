/*
 * Multi-purpose helper whose two untyped slots, host and delegate, take a different meaning in
 * each constructor and method. Each method casts them to the types it needs and works only on an
 * instance built for that role. Roles include scheduling timed frame batches for the board
 * renderer with round-result sounds and effects, building overlay views, loading an extractor
 * reflectively and showing banners. inflateOverlay and createGridView reassign a slot, which
 * changes what later calls on the same instance see.
 */
package app.live2;

import app.bubble.BoardRenderer;
import app.bubble.EventRelay;
import app.bubble2.RecordComparator;
import app.deviceinfo.AccountHelper;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.DateUtils;
import app.deviceinfo.LocationCache;
import app.deviceinfo.SceneController;
import app.deviceinfo.UiUtils;
import app.dialog.TouchDispatcher;
import app.effect.InviteCallback;
import app.effects.DispatchTask;
import app.game2.ResultCache;
import app.game2.TileCell;
import app.game2.TileFrame;
import app.game2.TileGrid;
import app.game2.WeaponType;
import app.gifts.GameHandler;
import app.levels.BoardLayout;
import app.levels.CallHolder;
import app.levels.ShotPlan;
import app.levels.SurvivorEffect;
import app.levels.TurnCodec;
import app.live.overlay.ReactionOverlay;
import app.media2.ClickHandler2;
import app.streaming.mux.TaskHandler;
import app.ui.PhotoTask;
import app.ui.MediaListAdapter;
import app.ui3.BoardEffects;
import app.ui3.GestureHelper;
import app.ui4.ActionDispatcher;
import app.ui4.AppSession;
import app.ui4.LottieLoader;
import app.ui4.ViewConfig;
import location.LocationHelper;
import banner.BannerHandle;
import banner.BannerRemoveTask;
import banner.BannerView;
import cookiebar.CookieBarConfig;
import overlay.VisibilityUpdater;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.google.android.exoplayer2.extractor.Extractor;
import com.google.firebase.messaging.b;
import com.mobile.eris.R;
import com.mobile.eris.activity.ActivityCallbacks;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.broadcast.game.survivor.view.SVSurfaceView;
import com.mobile.eris.profile.ActionCallback;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.concurrent.atomic.AtomicBoolean;

public final class LiveBroadcastController implements InviteCallback, ActivityCallbacks {
    /**
     * Read here as a LocationCache, TurnCodec, ReactionOverlay, game controller, Activity, event
     * relay, InviteCallback or AtomicBoolean flag, depending on the role.
     */
    public Object host;
    public Object delegate;

    public LiveBroadcastController(Object delegate, Object host) {
        this.delegate = delegate;
        this.host = host;
    }

    public LiveBroadcastController(LocationCache cache, ActionCallback callback) {
        this.host = cache;
        this.delegate = callback;
    }

    /**
     * Host starts as a false flag, which loadExtractor sets once the extension class proves
     * missing. The flag also serves as the lock for that lookup.
     */
    public LiveBroadcastController(b extensionLoader) {
        this.delegate = extensionLoader;
        this.host = new AtomicBoolean(false);
    }

    /**
     * Hides the board effects' cell first, then forwards completion to host when host is a
     * non-null callback.
     */
    @Override
    public void onFinished() {
        try {
            ((TileCell) ((BoardEffects) this.delegate).flexLayout).setShown(false);
            InviteCallback callback = (InviteCallback) this.host;
            if (callback != null) {
                callback.onFinished();
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    public LiveBroadcastController() {
    }

    /**
     * Adds two animations to the main layout. The first is full width and 70% of the screen height
     * tall; the second is a square 70% of the screen width, placed 20% of the height from the top.
     * On a 1080×1920 screen that gives 1080×1344, then 756×756 at a top margin of 384.
     */
    public void loadOverlayAssets() {
        app.live.ui.LiveBroadcastController game = ((TurnCodec) this.host).game;
        RelativeLayout layout = (RelativeLayout) game.activity.findViewById(R.id.activity_main_mobile);
        LiveVideoBroadcastActivity activity = game.activity;
        Point point = AppUtils.getScreenSize(activity);
        ViewConfig config = ViewConfig.create();
        config.activity = activity;
        config.container = layout;
        config.tag = "happy_holidays.zip";
        config.width = point.x;
        config.height = (int) Math.round(((double) point.y) * 0.7);
        config.scale = 2.5f;
        LottieLoader loader = LottieLoader.instance;
        loader.createAnimation(config);
        int topMargin = (int) Math.round(((double) point.y) * 0.2);
        int size = (int) Math.round(((double) point.x) * 0.7);
        ViewConfig config2 = ViewConfig.create();
        config2.activity = activity;
        config2.container = layout;
        config2.tag = "survivor.zip";
        config2.topMargin = topMargin;
        config2.width = size;
        config2.height = size;
        config2.scale = 2.5f;
        loader.createAnimation(config2);
    }

    /**
     * Both refresh and reset report failure to the delegate callback when one is set.
     */
    @Override
    public void onRefresh() {
        try {
            ActionCallback callback = (ActionCallback) this.delegate;
            if (callback != null) {
                callback.onFailed();
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    @Override
    public void onReset() {
        try {
            ActionCallback callback = (ActionCallback) this.delegate;
            if (callback != null) {
                callback.onFailed();
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Host must be a non-null LocationCache, since getClass() throws otherwise outside any try.
     * The task handler's context must be the main activity. The location result goes to a
     * dispatcher of kind 3 bound to this instance.
     */
    @Override
    public void onAction() {
        LocationCache cache = (LocationCache) this.host;
        cache.getClass();
        MainActivity activity = (MainActivity) TaskHandler.getInstance().context;
        ActionDispatcher dispatcher = new ActionDispatcher(this, 3);
        LocationHelper.requestLocationUpdate(activity, dispatcher);
    }

    /**
     * Runs under the app.live.ui controller's streamer lock. A missing plan or an empty payload
     * only finishes taskHandler. Otherwise victims get death sounds, payload cells are shown, and
     * effect, reaction and bonus animations are scheduled.
     */
    public void applyRoundResults(ShotPlan shotP, TileCell cell, WeaponType weapon, Point point, Point point2, long delay, TaskHandler taskHandler) {
        try {
            synchronized (((app.live.ui.LiveBroadcastController) delegate).streamer.lock) {
                if (shotP == null || (shotP.payload == null || ((ArrayList) shotP.payload).isEmpty())) {
                    if (taskHandler != null) {
                        taskHandler.onFinished();
                    }
                } else {
                    // ownerId here holds the list of killed cells. The local player's cell plays
                    // its own sound at once; every other victim's sound is delayed by 200 ms times
                    // its position in the list, so the third victim starts at 400 ms.
                    if (shotP.ownerId != null && !((ArrayList) shotP.ownerId).isEmpty()) {
                        Iterator it = ((ArrayList) shotP.ownerId).iterator();
                        int i = 0;
                        while (it.hasNext()) {
                            TileCell victim = (TileCell) it.next();
                            if (victim.model.getPlayerId().equals(AppSession.instance.currentUser.getUserId())) {
                                SceneController sceneController = ((app.live.ui.LiveBroadcastController) delegate).audioManager;
                                String name = victim.model.getCharacterName();
                                sceneController.getClass();
                                // The sound name is "being_killed_" plus the character name
                                // lowercased in the app's locale.
                                sceneController.playSoundEffect("being_killed_" + name.toLowerCase(AccountHelper.locale));
                            } else {
                                ((app.live.ui.LiveBroadcastController) delegate).audioManager.playKilledSound(i * 200, victim.model.getCharacterName());
                            }
                            i++;
                        }
                    }
                    Iterator it2 = ((ArrayList) shotP.payload).iterator();
                    while (it2.hasNext()) {
                        ((TileCell) it2.next()).setShown(true);
                    }
                    // Effects are looked up by enum constant name with a random numeric suffix.
                    // valueOf throws when no constant has that name; the catch then logs the error
                    // and no animations are scheduled.
                    SurvivorEffect glowEffect = SurvivorEffect.valueOf("GLOWING" + UiUtils.randomInRange(1, 3));
                    SurvivorEffect blastEffect = SurvivorEffect.valueOf("BLAST" + UiUtils.randomInRange(1, 12));
                    ReactionOverlay overlay = (ReactionOverlay) this.host;
                    ArrayList arrayList = overlay.buildPairItems(0, app.json.AppUtils2.copyPoint(point2), glowEffect, blastEffect, true);
                    ReactionOverlay parentOverlay = (ReactionOverlay) this.host;
                    Point start = app.json.AppUtils2.copyPoint(point);
                    Point end = app.json.AppUtils2.copyPoint(point2);
                    // A separate overlay of kind 18 carries the start and end points, the host
                    // overlay as state and a fresh id. It adds reaction items built from the
                    // weapon's power.
                    ReactionOverlay reactions = new ReactionOverlay(18);
                    reactions.host = start;
                    reactions.target = end;
                    reactions.state = parentOverlay;
                    reactions.store = DateUtils.generateId();
                    arrayList.addAll(reactions.buildReactionItems(0, weapon.power));
                    // The first batch starts after delay and reports to a game handler holding
                    // this controller, taskHandler, the plan, the end point and the cell.
                    GameHandler gameHandler = new GameHandler(this, taskHandler, shotP, point2, cell, 14);
                    scheduleItems(arrayList, delay, gameHandler);
                    // Each point of damage adds one more set of bonus animations. With damage 3,
                    // three sets are scheduled at once, with no delay and no callback.
                    if (shotP.damage > 0) {
                        ArrayList arrayList2 = new ArrayList();
                        ReactionOverlay cellOverlay = (ReactionOverlay) this.host;
                        BoardLayout boardLayout = ((app.live.ui.LiveBroadcastController) delegate).recorder;
                        int width = boardLayout.width;
                        int height = boardLayout.height;
                        PhotoTask bonusCell = new PhotoTask(0);
                        bonusCell.extra = point2;
                        bonusCell.width = width;
                        bonusCell.height = height;
                        bonusCell.source = cellOverlay;
                        bonusCell.target = DateUtils.generateId();
                        for (int i5 = 0; i5 < shotP.damage; i5++) {
                            arrayList2.addAll(bonusCell.buildAnimations(0));
                        }
                        scheduleItems(arrayList2, 0, null);
                    }
                }
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Inflates one of two overlay layouts, stores its root in delegate and binds the game as the
     * surface view's handler. The gesture helper is created on first use. The touch listener is
     * then attached to the surface view found through the tracked game's overlay panel.
     */
    public void inflateOverlay(boolean showSurface) {
        app.live.ui.LiveBroadcastController game = (app.live.ui.LiveBroadcastController) this.host;
        try {
            ViewGroup viewGroup = (ViewGroup) game.activity.getLayoutInflater().inflate(showSurface ? R.layout.survivor_surface_overlay : R.layout.survivor_select_plan, null);
            this.delegate = viewGroup;
            ((SVSurfaceView) viewGroup.findViewById(R.id.sv_surface_view)).setSVHandler(game);
            CallHolder tracker = game.statsTracker;
            GestureHelper gestureHelper = (GestureHelper) tracker.touchHelper;
            app.live.ui.LiveBroadcastController trackedGame = (app.live.ui.LiveBroadcastController) tracker.host;
            if (gestureHelper == null) {
                tracker.touchHelper = new GestureHelper(trackedGame.activity);
            }
            ((SVSurfaceView) ((ViewGroup) trackedGame.overlayPanel.delegate).findViewById(R.id.sv_surface_view)).setOnTouchListener(new TouchDispatcher(tracker, 13));
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Replaces host with the relay and inflates the GIF grid, whose adapter reads from this
     * instance. The finish button is routed to the relay, and the visibility update runs later
     * from the grid's message queue.
     */
    public View createGridView(EventRelay relay) {
        this.host = relay;
        app.live.ui.LiveBroadcastController game = (app.live.ui.LiveBroadcastController) this.delegate;
        ViewGroup viewGroup = (ViewGroup) game.overlayPanel.delegate;
        View viewFromLayout = game.activity.getViewFromLayout(Integer.valueOf((int) R.layout.gif_grid), null);
        GridView gridView = (GridView) viewFromLayout.findViewById(R.id.gv_media_collection);
        View finishButton = viewFromLayout.findViewById(R.id.iv_media_finish);
        MediaListAdapter adapter = new MediaListAdapter();
        adapter.source = this;
        gridView.setAdapter(adapter);
        gridView.post(new VisibilityUpdater(gridView, viewGroup, viewFromLayout, 0));
        finishButton.setOnClickListener(new ClickHandler2(relay, 21));
        return viewFromLayout;
    }

    /**
     * The lookup is serialized on the flag. Once a ClassNotFoundException has set it, every later
     * call returns null without trying again, while any other lookup failure is rethrown.
     * Instantiation happens outside the lock, and any constructor failure becomes an
     * IllegalStateException.
     */
    public Extractor loadExtractor(Object... args) {
        Constructor constructor;
        synchronized (this.host) {
            if (((AtomicBoolean) this.host).get()) {
                constructor = null;
            } else {
                try {
                    constructor = ((b) this.delegate).a();
                } catch (ClassNotFoundException e) {
                    ((AtomicBoolean) this.host).set(true);
                    constructor = null;
                } catch (Exception e2) {
                    throw new RuntimeException("Error instantiating extension", e2);
                }
            }
        }
        if (constructor == null) {
            return null;
        }
        try {
            return (Extractor) constructor.newInstance(args);
        } catch (Exception e3) {
            throw new IllegalStateException("Unexpected error creating extractor", e3);
        }
    }

    public void submitItems(ArrayList arrayList, InviteCallback callback) {
        scheduleItems(arrayList, 0, callback);
    }

    /**
     * Returns false only for an empty list, after finishing the callback directly. Otherwise
     * frames are sorted, numbered, grouped by time into a result cache and queued on the
     * renderer's grid. The method returns true even when the batch was not queued.
     */
    public boolean scheduleItems(ArrayList arrayList, long delay, InviteCallback callback) {
        int i;
        long lastTime = -1;
        if (arrayList.isEmpty()) {
            if (callback != null) {
                callback.onFinished();
            }
            return false;
        }
        Collections.sort(arrayList, new RecordComparator(6));
        // Frames sharing the same time get the same sequence number.
        int sequence = (int) ((TileFrame) arrayList.get(0)).time;
        Iterator it = arrayList.iterator();
        while (true) {
            i = sequence;
            if (!it.hasNext()) {
                break;
            }
            TileFrame frame = (TileFrame) it.next();
            if (frame.time != lastTime) {
                i++;
                lastTime = frame.time;
            }
            frame.frame = i;
            sequence = i;
        }
        BoardRenderer renderer = ((app.live.ui.LiveBroadcastController) this.delegate).recorder.renderer;
        // The grid is switched off while the batch is prepared and switched back on at the end.
        // hasMore is cleared and not restored here.
        if (renderer != null) {
            TileGrid grid = (TileGrid) renderer.model;
            grid.enabled = false;
            grid.hasMore = false;
        }
        ResultCache rawResultsArrayList = null;
        if (renderer != null) {
            synchronized (renderer.entityLock) {
                // When the surface is absent or invalid and a callback exists, the callback is
                // posted instead of queuing the batch. With no callback, the batch is still
                // queued.
                if ((renderer.surface == null || !renderer.surface.isValid()) && callback != null) {
                    AppUtils.post(new DispatchTask(callback, 14));
                } else {
                    rawResultsArrayList = new ResultCache();
                    rawResultsArrayList.listener = callback;
                    rawResultsArrayList.entries = new HashMap<>();
                    int nextIndex = 0;
                    ListIterator listIterator = (arrayList.listIterator());
                    while (true) {
                        int index = nextIndex;
                        if (!listIterator.hasNext()) {
                            break;
                        }
                        TileFrame entry = (TileFrame) listIterator.next();
                        // firstTime is overwritten on each pass, so it ends as the last entry's
                        // key (the id its reaction items were built under).
                        rawResultsArrayList.firstTime = entry.key;
                        // Entries map each time to the frames carrying it, in sorted order.
                        if (!rawResultsArrayList.entries.containsKey(entry.time)) {
                            rawResultsArrayList.entries.put(entry.time, new ArrayList());
                        }
                        ((List) rawResultsArrayList.entries.get(entry.time)).add(entry);
                        // nextKey holds the first frame's time and cachedKey the last frame's
                        // time. A single-frame batch leaves cachedKey unset, because the index 0
                        // branch takes precedence.
                        if (index == 0) {
                            rawResultsArrayList.nextKey = entry.time;
                        } else if (index == arrayList.size() - 1) {
                            rawResultsArrayList.cachedKey = entry.time;
                        }
                        nextIndex = index + 1;
                    }
                    // The batch becomes due delay milliseconds from now.
                    rawResultsArrayList.loadedAt = System.currentTimeMillis() + delay;
                    ((TileGrid) renderer.model).pendingTiles.add(rawResultsArrayList);
                }
            }
        }
        // Re-enabling reads the renderer afresh rather than reusing the earlier reference.
        BoardRenderer renderer2 = ((app.live.ui.LiveBroadcastController) this.delegate).recorder.renderer;
        if (renderer2 != null) {
            ((TileGrid) renderer2.model).enabled = true;
        }
        return true;
    }

    /**
     * Builds a banner for the activity from the config and attaches it unless it has no view or
     * already has a parent. The handle is returned in every case.
     */
    public BannerHandle showPopup() {
        CookieBarConfig config = (CookieBarConfig) this.delegate;
        Activity activity = (Activity) this.host;
        BannerHandle handle = new BannerHandle(activity, config);
        BannerView bannerView = handle.view;
        if (bannerView != null) {
            ViewGroup viewGroup = (ViewGroup) activity.getWindow().getDecorView();
            ViewGroup viewGroup2 = (ViewGroup) viewGroup.findViewById(16908290);
            if (bannerView.getParent() == null) {
                // Gravity 80 attaches to the child looked up by id inside the decor view; any
                // other gravity attaches to the decor view itself.
                if (bannerView.gravity == 80) {
                    viewGroup = viewGroup2;
                }
                if (bannerView.getParent() == null) {
                    // Scans children from the topmost down. At the first banner not already
                    // dismissing, the lowest active banner beneath it is marked dismissing, its
                    // pending messages are cleared, its listener is notified and it is removed
                    // after 200 ms. The top banner is then dismissed with the container and the
                    // new view, and the new view is not added here.
                    for (int childCount = viewGroup.getChildCount() - 1; childCount >= 0; childCount--) {
                        View childAt = viewGroup.getChildAt(childCount);
                        if (childAt instanceof BannerView) {
                            BannerView current = (BannerView) childAt;
                            if (!current.dismissing) {
                                for (int i = 0; i < childCount; i++) {
                                    View childAt2 = viewGroup.getChildAt(i);
                                    if (childAt2 instanceof BannerView) {
                                        BannerView previous = (BannerView) childAt2;
                                        if (!previous.dismissing) {
                                            previous.dismissing = true;
                                            previous.handler.removeCallbacksAndMessages(null);
                                            if (previous.dismissListener != null) {
                                                previous.dismissListener.onDismiss();
                                            }
                                            previous.handler.postDelayed(new BannerRemoveTask(previous, 1), 200);
                                            break;
                                        }
                                    }
                                }
                                current.dismiss(new CallHolder(current.dismissListener, viewGroup, bannerView));
                                return handle;
                            }
                        }
                    }
                    // Reached only when no active banner is present, so the new banner is added
                    // directly.
                    viewGroup.addView(bannerView);
                }
            }
            return handle;
        }
        return handle;
    }
}
