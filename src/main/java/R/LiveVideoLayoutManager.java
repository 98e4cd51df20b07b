/*
 * Keeps the list of guests in a multi-party live room and lays their video views out as tiles over
 * the broadcast screen. There are two layouts: one full-screen view with a column or row of small
 * tiles (refreshTiles, rebuildTiles, positionTile) or two half-width views side by side
 * (arrangeTiles). Joins and leaves arrive through onParticipantJoined and dropParticipant, which
 * change `participants` under `lock`; refreshTiles then rebuilds `tiles` from the room plus the
 * guests, and createTile inflates one overlay per tile into the tile root. The local broadcast
 * runs startLiveSession, then the start dialog or startBroadcastNow, then startBroadcast, which
 * starts publishing and adds the current user as a participant; stopBroadcast and
 * stopLocalBroadcast undo it. While the seat layer is enabled most tile work is skipped and the
 * seat manager is handed the list instead.
 */
package R;

import android.view.WindowManager;
import android.app.Dialog;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.AudioManager;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;
import android.view.ScaleGestureDetector;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.PopupMenu;

import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.broadcast.BroadcasterService;
import com.mobile.eris.custom.CirclePulsator;
import com.mobile.eris.custom.CustomSurfaceViewRenderer;
import com.mobile.eris.custom.ViewDialog;
import com.mobile.eris.model.ItemPayload;
import com.mobile.eris.model.LiveRoom;
import com.mobile.eris.model.Member;
import com.mobile.eris.model.Order;
import com.mobile.eris.model.PayloadWrapper;
import com.mobile.eris.model.StreamConfig;

import app.streaming.mux.TaskHandler;
import app.broadcast.VideoRendererRegistry;
import app.call2.CallSession;
import app.call2.Channel;
import app.call.CodecPrefs;
import app.ui4.ActivityTracker;
import app.ui4.AppSession;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.DelayedViewAction;
import app.deviceinfo.VersusRoundController;
import app.deviceinfo.ViewHelper;
import app.dialog.AppTask;
import app.effects.SurfaceRenderer;
import app.effects.SurfaceTask;
import app.capture.LiveGiftAnimator;
import app.broadcast.ui.ControllerHolder;
import app.storage.ImageLoader;
import app.net2.ResultListener;
import app.overlay.CallOverlay;
import app.crypto.SecureConfigReader;
import app.broadcast.seats.BroadcastSeatManager;
import app.broadcast.seats.StreamSession;
import app.util2.StringMathUtils;
import app.ui.BoardTouchListener;
import app.ui.BroadcastPanelHolder;
import app.ui.DismissListener2;
import app.ui.TextViewUpdater;
import video.CameraSession;
import video.CaptureCallbacks;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Manages the video tile layout of a multi-party live session: tracks the
 * participants, positions their video tiles and starts or stops the local
 * broadcast.
 */
public final class LiveVideoLayoutManager implements ResultListener {

    /** Top Y offset below which guest tiles are stacked. */
    public static int stackTop = 96;

    /** Options popup menu that was last opened for the local user's tile. */
    public PopupMenu openMenu;

    /** Participant that {@link #openMenu} was opened for. */
    public LiveRoom menuTarget;

    /**
     * Primary stream URL that notifyRemoteStream builds lazily from the stream config and reuses
     * for later live messages. onPostExecute resets it to null when a new config arrives, so the
     * next message rebuilds it from that config.
     */
    public String cachedParams;

    /**
     * Set to System.currentTimeMillis() each time startBroadcastNow runs.
     */
    public long lastSwitchTime;

    /**
     * Start prompt built by startLiveSession. Any showing instance is dismissed before a new one
     * is built, and again by startBroadcastNow once the broadcast has been started.
     */
    public ViewDialog dialog;

    /**
     * Set to true by startBroadcastNow and reset to false by startLiveSession before it decides
     * whether to show the prompt.
     */
    public boolean switching;

    /**
     * Resize mode read once from the current user's stream config when the manager is built, then
     * passed to enableEcho by requestStreamState. Because the field is final, a config stored
     * later by onPostExecute does not change it.
     */
    public final int streamId = AppSession.instance.userProfile.getStreamConfig().getResizeMode();

    /** Participants currently in the room; guarded by {@link #lock}. */
    public final ArrayList participants = new ArrayList<>();

    /** Tiles of the last layout pass. */
    public ArrayList<ListItemHolder> tiles = null;

    /**
     * Bottom edge (top plus height) of the last tile placed by positionTile. The next stacked tile
     * may snap to 8 dp below it instead of its computed slot.
     */
    public int nextTop = 0;

    /**
     * Monitor held while participants is changed in onParticipantJoined, clearViews,
     * trimParticipants and dropParticipant. removeParticipant and the lookup helpers do not take
     * it themselves.
     */
    public final Object lock = new Object();

    public boolean busy = false;

    /**
     * Holds the value of the last enableEcho call, or 4 when no broadcaster service existed.
     * startBroadcast also resets it to 4.
     */
    public int requestState = 4;

    public LiveVideoBroadcastActivity activity;

    /**
     * Screen that owns the room, the seat layer, the versus controller and the next-match
     * controller. Nearly every decision here reads one of them through this reference.
     */
    public LiveBroadcastScreen controller;
    // The guest's own video source (a ScreenHelper kind 18), as the screen's is for the host.
    public ScreenHelper videoSource;

    /**
     * Pinch helper built in the constructor. Each layout pass calls attach() per tile and then
     * clears originalBounds.
     */
    public PipGestureController scaleGestureHelper;

    public AudioManager audioManager;

    /**
     * Screen size captured once in the constructor and used by computeTileSize. positionTile and
     * arrangeTiles query AppUtils.getScreenSize again instead.
     */
    public Point screenSize;

    public LiveVideoLayoutManager(LiveVideoBroadcastActivity activity, LiveBroadcastScreen controller) {
        try {
            this.activity = activity;
            this.controller = controller;
            this.videoSource = new ScreenHelper(controller, 18);
            // The gesture helper's fields are filled by hand: no target, scale 1 and no saved
            // bounds. It also gets back-references to the activity and to this manager before its
            // ScaleGestureDetector is created with a PinchZoomListener of kind 0.
            PipGestureController gestureHelper = new PipGestureController();
            gestureHelper.target = null;
            gestureHelper.scale = 1.0F;
            gestureHelper.originalBounds = null;
            gestureHelper.activity = activity;
            gestureHelper.viewState = this;
            gestureHelper.scaleDetector = new ScaleGestureDetector(activity, new PinchZoomListener(gestureHelper, 0));
            this.scaleGestureHelper = gestureHelper;
            this.audioManager = (AudioManager) activity.getSystemService("audio");
            this.screenSize = AppUtils.getScreenSize(activity);
        } catch (Exception ex) {
            CrashReporter.instance.logError(ex, true);
        }
    }

    /**
     * Makes menu item 2131362642 visible and picks its icon and title from the participant's
     * recording flag. true selects icon 2131231381 with string 2131952045; false selects
     * 2131231380 with 2131952044.
     */
    public static void updateSwitchItem(PopupMenu menu, LiveRoom room) {
        MenuItem item = menu.getMenu().findItem(2131362642);
        item.setVisible(true);
        ViewHelper.setMenuItemIcon(menu.getMenu(), 2131362642, room.isRecording() ? 2131231381 : 2131231380, 7, 2131100755);
        item.setTitle(AppUtils.getString(room.isRecording() ? 2131952045 : 2131952044));
    }

    /**
     * Hides the view and stores its margins and size in a tag so that
     * {@link #restoreView} can bring it back.
     */
    public static void collapseView(View view) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
        Rect saved = new Rect();
        saved.left = lp.leftMargin;
        saved.top = lp.topMargin;
        // Rect is used only as a carrier: left and top hold the margins, while right and bottom
        // hold width and height rather than coordinates. restoreView reads them back in exactly
        // this mapping.
        saved.right = lp.width;
        saved.bottom = lp.height;
        view.setTag(2131362646, saved);
        // The view keeps a 1x1 size in addition to being GONE until restoreView puts the stored
        // values back.
        lp.width = 1;
        lp.height = 1;
        view.setLayoutParams(lp);
        view.setVisibility(View.GONE);
    }

    /**
     * Sets the media-overlay Z order on whatever surface backs the view. CustomSurfaceViewRenderer
     * and GLSurfaceView are set directly. A StyledPlayerView is set through its video surface only
     * when that surface is a SurfaceView, so a TextureView-backed player is left as it is. Any
     * other view type is ignored.
     */
    public static void setMediaOverlay(View view, boolean overlay) {
        if (view instanceof CustomSurfaceViewRenderer) {
            ((CustomSurfaceViewRenderer) view).setZOrderMediaOverlay(overlay);
            return;
        }
        if (view instanceof GLSurfaceView) {
            ((GLSurfaceView) view).setZOrderMediaOverlay(overlay);
            return;
        }
        if (view instanceof StyledPlayerView) {
            StyledPlayerView playerView = (StyledPlayerView) view;
            for (int i = 0; i < playerView.getChildCount(); i++) {
                playerView.getChildAt(i);
            }
            SurfaceView videoSurfaceView;
            if (playerView.getVideoSurfaceView() instanceof SurfaceView) {
                videoSurfaceView = (SurfaceView) playerView.getVideoSurfaceView();
            } else {
                videoSurfaceView = null;
            }
            if (videoSurfaceView != null) {
                videoSurfaceView.setZOrderMediaOverlay(overlay);
            }
        }
    }

    /**
     * Rebuilds the tiles when the visible video views are not laid out as
     * small side tiles.
     */
    public static void verifyTileLayout(LiveVideoLayoutManager manager) {
        LiveBroadcastScreen controller = manager.controller;
        AppCompatActivity activity = manager.activity;
        try {
            // Only runs while the seat layer is off; with seats enabled the method does nothing.
            if (!((BroadcastSeatManager) controller.getInteractiveLayer()).enabled) {
                View hostView = activity.findViewById(2131362715);
                View localView = activity.findViewById(2131362849);
                View guestView1 = activity.findViewById(2131362709);
                View guestView2 = activity.findViewById(2131362710);
                View guestView3 = activity.findViewById(2131362711);
                ArrayList visibleViews = new ArrayList<>();
                if (hostView.getVisibility() == View.VISIBLE) {
                    visibleViews.add(hostView);
                }
                if (localView.getVisibility() == View.VISIBLE) {
                    visibleViews.add(localView);
                }
                if (guestView1.getVisibility() == View.VISIBLE) {
                    visibleViews.add(guestView1);
                }
                if (guestView2.getVisibility() == View.VISIBLE) {
                    visibleViews.add(guestView2);
                }
                if (guestView3.getVisibility() == View.VISIBLE) {
                    visibleViews.add(guestView3);
                }
                // With two or more visible views the do-while walks them and ends without change
                // as soon as one has x greater than a third of the screen width. A rebuild happens
                // only if every view starts at or left of that mark. Example: width 1080 gives
                // limit 360; views at x 0 and 900 mean no rebuild, views at x 0 and 0 mean
                // rebuildTiles(true, true).
                if (visibleViews.size() > 1) {
                    int limit = AppUtils.getScreenSize(activity).x / 3;
                    Iterator iterator = visibleViews.iterator();
                    do {
                        if (!iterator.hasNext()) {
                            manager.rebuildTiles(true, true);
                            return;
                        }
                    } while (!(((View) iterator.next()).getX() > limit));
                } else {
                    // With at most one visible view, the first one whose width is above 0 but no
                    // more than half the screen counts as shrunk. An open room gets a full
                    // rebuild; otherwise only that view is stretched by showView without
                    // re-ordering. An empty list changes nothing.
                    int limit = AppUtils.getScreenSize(activity).x / 2;
                    for (View view : (ArrayList<View>) visibleViews) {
                        if (view.getWidth() > 0 && view.getWidth() <= limit) {
                            if (controller.room.isOpen()) {
                                manager.rebuildTiles(true, true);
                                return;
                            }
                            manager.showView(view, false);
                            return;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            CrashReporter.instance.logError(ex, true);
        }
    }

    public static void startLiveSession(LiveVideoLayoutManager manager, Long userId, boolean isOwner) {
        LiveVideoBroadcastActivity activity = manager.activity;
        BroadcasterService broadcasterService;
        try {
            // The given user is dropped first, but only when the current user is a participant and
            // a local view is visible or a call is active.
            manager.handleParticipantLeft(userId);
            broadcasterService = activity.broadcasterService;
            // The broadcaster service is created lazily, with a new BroadcastController as its
            // helper, and stored on the activity so later calls reuse it.
            if (broadcasterService == null) {
                broadcasterService = new BroadcasterService();
                broadcasterService.serviceHelper = new BroadcastController();
                activity.broadcasterService = broadcasterService;
            }
        } catch (Exception ex) {
            CrashReporter.instance.logError(ex, true);
            return;
        }
        LiveBroadcastScreen broadcastManager = manager.controller;
        try {
            // A non-owner gets view 2131362849 full screen and 2131362715 as the small tile. With
            // seats enabled, the seats are hidden instead and 2131362849 is stretched with
            // re-ordering. An owner only hides 2131362849.
            if (!isOwner) {
                if (!((BroadcastSeatManager) broadcastManager.getInteractiveLayer()).enabled) {
                    manager.swapViews(2131362849, 2131362715, false);
                } else {
                    View seatsLayout = ((BroadcastSeatManager) broadcastManager.getInteractiveLayer()).seatsLayout;
                    if (seatsLayout != null) {
                        seatsLayout.setVisibility(View.GONE);
                    }
                    manager.showView(activity.findViewById(2131362849), true);
                }
            } else {
                activity.findViewById(2131362849).setVisibility(View.GONE);
            }
            // The helper is initialised before the controls switch and before the prompt is shown,
            // so the start button always acts on an initialised service.
            broadcasterService.serviceHelper.init(activity, true, isOwner);
            activity.findViewById(2131362190).setVisibility(View.VISIBLE);
            activity.findViewById(2131362966).setVisibility(View.VISIBLE);
            activity.findViewById(2131362746).setVisibility(View.GONE);
            activity.findViewById(2131362264).setVisibility(View.GONE);
            activity.findViewById(2131362125).setVisibility(View.GONE);
            activity.findViewById(2131362967).setVisibility(View.GONE);
            activity.findViewById(2131362722).setVisibility(View.GONE);
            Dialog dialog = manager.dialog;
            // A prompt still on screen from an earlier call is dismissed before a new one is
            // created, so only one exists at a time.
            if (dialog != null && dialog.isShowing()) {
                manager.dialog.dismiss();
            }
            manager.switching = false;
            // Without next-match, a prompt asks before starting; its button runs
            // ActionClickListener action 1 with the service and owner flag. With next-match on,
            // the broadcast starts at once, but only while this activity type is on top.
            if (!broadcastManager.nextMatchController.isEnabled()) {
                manager.dialog = new ViewDialog(activity, 2132017573);
                View dialogLayout = activity.getViewFromLayout(Integer.valueOf(2131558589), null);
                manager.dialog.setContentView(dialogLayout);
                AppCompatButton startButton = (AppCompatButton) dialogLayout.findViewById(2131364858);
                manager.dialog.setCanceledOnTouchOutside(false);
                // FLAG_NOT_TOUCH_MODAL and FLAG_WATCH_OUTSIDE_TOUCH let touches outside the dialog
                // reach the screen behind it, while outside taps still do not cancel it.
                manager.dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
                manager.dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
                manager.dialog.getWindow().setWindowAnimations(2132017573);
                manager.dialog.getWindow().setBackgroundDrawable(null);
                manager.dialog.setOnDismissListener(new DismissListener2(manager, 4));
                manager.dialog.show();
                broadcastManager.setButtonIcon(startButton, isOwner);
                startButton.setOnClickListener(new ActionClickListener(manager, 1, broadcasterService, isOwner));
            } else if (ActivityTracker.getTopActivity() instanceof LiveVideoBroadcastActivity) {
                manager.startBroadcastNow(broadcasterService, isOwner);
            }
            // Face-effect mode is switched off on every path that reaches this line, including the
            // immediate start.
            activity.screen.setFaceEffectMode(false);
        } catch (Exception ex) {
            CrashReporter.instance.logError(ex, true);
        }
    }

    /**
     * Restores a view to the margins and size stored by {@link #collapseView}.
     */
    public static void restoreView(LiveVideoLayoutManager manager, View view) {
        // Nothing happens when no Rect tag is stored, for example on a view that was never
        // collapsed. The tag is not cleared, so a second restore reapplies the same values.
        Object tag = view.getTag(2131362646);
        if (tag != null && tag instanceof Rect) {
            Rect saved = (Rect) tag;
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
            lp.leftMargin = saved.left;
            lp.topMargin = saved.top;
            lp.width = saved.right;
            lp.height = saved.bottom;
            view.setLayoutParams(lp);
            view.setVisibility(View.VISIBLE);
        }
    }

    public static void updateAudioTitle(MenuItem item, LiveRoom room) {
        // A null item is ignored. The same two strings appear in onRemoteStateChanged, where
        // 2131951791 marks a change that is not audio-only.
        if (item != null) {
            if (room.isOpen()) {
                item.setTitle(AppUtils.getString(2131951791));
                return;
            }
            item.setTitle(AppUtils.getString(2131951793));
        }
    }

    /**
     * The copy is a new Order that carries only these nine fields; every other field keeps its
     * default. If a getter or setter throws, the source object itself is returned, so the caller
     * then holds the shared instance.
     */
    public static Order copyProfile(Order source) {
        try {
            Order copy = new Order();
            copy.setUserId(source.getUserId());
            copy.setName(source.getName());
            copy.setAge(source.getAge());
            copy.setCity(source.getCity());
            copy.setSummary(source.getSummary());
            copy.setParentId(source.getParentId());
            copy.setCreatorId(source.getCreatorId());
            copy.setStatus(source.getStatus());
            copy.setLevel(source.getLevel());
            return copy;
        } catch (Exception ex) {
            CrashReporter.instance.logError(ex, true);
            return source;
        }
    }

    public final LiveRoom findParticipant(Long userId) {
        // Linear scan by host id that returns the first match. onParticipantJoined removes earlier
        // entries for a user, so at most one exists. userId must be non-null because equals is
        // called on it.
        for (LiveRoom room : (ArrayList<LiveRoom>) participants) {
            if (userId.equals(room.getHostId())) {
                return room;
            }
        }
        return null;
    }

    /**
     * Gives each tile 25% of the screen height, or 27% when exactly one participant exists or
     * single is set, and caps the total so all tiles fit between the top offset and the available
     * height. Example: screen 1080x2400 with three participants gives 600 each; 1800 exceeds a
     * budget of 1500, so each becomes 500. With zero participants the cap is skipped, which avoids
     * dividing by zero.
     */
    public final Point computeTileSize(boolean single) {
        int heightBudget = computeAvailableHeight() - computeTopOffset();
        ArrayList participants = this.participants;
        float heightRatio = participants.size() != 1 && !single ? 0.25F : 0.27F;
        Point screenSize = this.screenSize;
        int tileHeight = Math.round(screenSize.y * heightRatio);
        if (participants.size() > 0 && participants.size() * tileHeight > heightBudget) {
            tileHeight = heightBudget / participants.size();
        }
        float widthFactor = screenSize.x * 1.3F;
        // Width comes from a helper given the tile height, the screen height and 1.3 times the
        // screen width.
        int tileWidth = androidx.constraintlayout.motion.widget.a_2.a(tileHeight, screenSize.y, widthFactor);
        return new Point(tileWidth, tileHeight);
    }

    /**
     * tiles must already be built (non-null) here; unlike findTile there is no null check.
     */
    public final View findTileView(Long userId) {
        for (ListItemHolder holder : (ArrayList<ListItemHolder>) tiles) {
            if (userId.equals(holder.profile.getHostId())) {
                return holder.itemView;
            }
        }
        return null;
    }

    /**
     * Returns the top margin (x) and the height (y) for the side-by-side tiles.
     */
    public final Point computeMenuPosition(int extraOffset) {
        AppCompatActivity activity = this.activity;
        View footer = activity.findViewById(2131362264);
        View statusBar = activity.findViewById(2131362967);
        int[] location = new int[2];
        // One int[2] buffer is reused: location[1] is read from the bar before the footer lookup
        // overwrites it.
        statusBar.getLocationOnScreen(location);
        int statusTop = location[1];
        int statusBottom = statusBar.getMeasuredHeight() + statusTop;
        int top = AppUtils.dpToPx(activity, 5) + statusBottom;
        footer.getLocationOnScreen(location);
        LiveBroadcastScreen screen = this.controller;
        int minHeight = screen.computePanelHeight(false);
        // The offset is the part of the minimum panel height the message list does not fill. It is
        // 0 before the list has been measured.
        int panelOffset = screen.messageList.getMeasuredHeight() > 0 ? minHeight - screen.messageList.getMeasuredHeight() : 0;
        int height = location[1] - panelOffset - top - AppUtils.dpToPx(activity, 8) - extraOffset;
        int finalHeight = height >= minHeight ? height : minHeight;
        Point point = new Point();
        point.x = top;
        point.y = finalHeight;
        return point;
    }

    public final void updateSelfVisibility(ListItemHolder holder) {
        LiveBroadcastScreen broadcastManager = this.controller;
        LiveRoom room = broadcastManager.room;
        // Only matters in an open room. For the host, the tile backed by view 2131362849 hides
        // that view when it is the selected tile and shows it otherwise. For anyone else the same
        // rule applies to view 2131362715. All other tiles are left alone.
        if (room != null && room.isOpen()) {
            boolean isHost = broadcastManager.isHost();
            AppCompatActivity activity = this.activity;
            if (isHost) {
                if (holder.itemView.getId() == 2131362849) {
                    if (holder.selected) {
                        activity.findViewById(2131362849).setVisibility(View.GONE);
                        return;
                    }
                    activity.findViewById(2131362849).setVisibility(View.VISIBLE);
                    return;
                }
            } else if (holder.itemView.getId() == 2131362715) {
                if (holder.selected) {
                    activity.findViewById(2131362715).setVisibility(View.GONE);
                    return;
                }
                activity.findViewById(2131362715).setVisibility(View.VISIBLE);
            }
        }
    }

    public final void refreshLayoutState(boolean force) {
        try {
            // The host asks for stream state only when forced or when no guests remain. Any other
            // user asks on every call.
            if (controller.isHost()) {
                if (!force) {
                    ArrayList participants = this.participants;
                    if (participants != null && participants.size() != 0) {
                        return;
                    }
                }
                requestStreamState(force);
                return;
            }
            requestStreamState(force);
        } catch (Exception ex) {
            CrashReporter.instance.logError(ex, true);
        }
    }

    public final boolean hasParticipants() {
        ArrayList participants = this.participants;
        // Null-safe: an absent list counts as empty.
        return participants != null && participants.size() > 0;
    }

    public final boolean isParticipant(Long userId) {
        ArrayList participants = this.participants;
        if (participants != null) {
            // Unlike findParticipant, a null userId is accepted and simply yields false.
            for (LiveRoom room : (ArrayList<LiveRoom>) participants) {
                if (userId != null && userId.equals(room.getHostId())) {
                    return true;
                }
            }
        }
        return false;
    }

    public final boolean isSelf(Long userId) {
        if (userId != null) {
            // Compares against the room's host id, so it answers whether a user hosts the room.
            // Callers pass the current user's id to learn whether that user is the host, which is
            // how selfIsHost is derived elsewhere.
            LiveRoom room = controller.room;
            if (room != null && room.getHostId().equals(userId)) {
                return true;
            }
        }
        return false;
    }

    // Whether a renderer's measured size counts for frame tracking: the main video view with a real width.
    public final boolean isSizeAccepted(View renderer, int width) {
        return width > 0 && renderer == activity.findViewById(2131362715);
    }

    // Whether the user's tile is shown mirrored: the current user's own (front camera) preview.
    public final boolean isMirrored(Long userId) {
        return userId != null && AppSession.instance.currentUser != null && userId.equals(AppSession.instance.currentUser.getUserId());
    }

    public final void applyOverlayMargin(View view, boolean rounded) {
        // Rounding (radius 12, or 0 to remove it) is applied only when view 2131362715 is a
        // CustomSurfaceViewRenderer or a StyledPlayerView that renders into a TextureView. Any
        // other backing leaves the outline as it is.
        View hostView = activity.findViewById(2131362715);
        if (hostView instanceof CustomSurfaceViewRenderer && hostView != null || hostView instanceof StyledPlayerView
                && ((StyledPlayerView) hostView).getVideoSurfaceView() instanceof TextureView) {
            ViewHelper.setRoundedOutline(view, rounded ? 12 : 0);
        }
    }

    public final synchronized void onParticipantJoined(Member member, Order profile, String params) {
        synchronized (lock) {
            try {
                AppSession session = AppSession.instance;
                // Decided before the list changes: whether the current user hosts this room. It
                // feeds the trim below.
                boolean selfIsHost = isSelf(session.currentUser.getUserId());
                // A user who is already listed is torn down first (forced, keeping the chat state)
                // when a local view is visible or a call is active, so the old session and tiles
                // are gone before the new entry is added.
                if (isParticipant(member.getJoinedAt()) && (activity.findViewById(2131362849).getVisibility() == View.VISIBLE
                        || controller.getCallManager() != null && controller.getCallManager().active)) {
                    dropParticipant(true, member.getJoinedAt(), null, true);
                }
                // The member's joinedAt value serves as both host id and parent id, and
                // findParticipant, isParticipant and the tile lookups all match on that host id.
                // isBlocked feeds the open flag that createTile and the menus read.
                LiveRoom room = new LiveRoom();
                room.setHostId(member.getJoinedAt());
                room.setParentId(member.getJoinedAt());
                room.setOpen(member.isBlocked());
                room.setDurationMs(member.getTimeoutMs());
                room.setSubtitle(member.getNickname());
                room.setSummary(member.getAlias());
                // Without a supplied profile one is built from the member. The signature becomes
                // the age only when non-empty; a non-numeric value throws NumberFormatException,
                // and the outer catch logs it and abandons the join before the entry is added.
                if (profile == null) {
                    profile = new Order();
                    profile.setUserId(member.getJoinedAt());
                    profile.setName(member.getName());
                    if (!AppUtils.isNullOrEmpty(member.getSignature())) {
                        profile.setAge(Integer.parseInt(member.getSignature()));
                    }
                    profile.setCity(member.getWebsite());
                    profile.setSummary(member.getBio());
                    profile.setParentId(member.getUpdatedAt());
                    profile.setCreatorId(member.getPoints());
                }
                LiveBroadcastScreen.applyProfileFlags(profile, member.getPhone());
                room.setCategory(profile);
                // Guarantees one entry per user. Because the new entry goes to the end, the list
                // stays in join order and trimParticipants removes from the front.
                removeParticipant(room.getHostId());
                this.participants.add(room);
                if (!((BroadcastSeatManager) controller.getInteractiveLayer()).enabled) {
                    // Up to three guests are kept while no versus round runs and next-match is off,
                    // otherwise one. trimParticipants then drops the oldest beyond that.
                    int maxParticipants;
                    if (!controller.nextMatchController.isEnabled() && controller.getController().isIdle()) {
                        Long currentRoomId = activity.room.getRoomId();
                        maxParticipants = 3;
                    } else {
                        Long currentRoomId = activity.room.getRoomId();
                        maxParticipants = 1;
                    }
                    // Example: with three guests allowed and four listed, the earliest joiner is
                    // left and removed, and the tiles are rebuilt.
                    trimParticipants(maxParticipants, selfIsHost, false);
                    if (controller.nextMatchController.isEnabled()) {
                        controller.nextMatchController.queueMatch(member);
                    }
                    // Views are assigned before the session starts and before refreshTiles, which
                    // reads each entry's view.
                    assignTileViews();
                    // A session is started for every joiner except the current user, whose own
                    // video is not played back through a session.
                    if (!session.currentUser.getUserId().equals(room.getHostId())) {
                        activity.startSession(room, null);
                    }
                    refreshTiles();
                    // params is null when the join comes from startBroadcast, so the versus state is
                    // left alone then.
                    if (!controller.getController().isIdle() && params != null
                            && (!session.currentUser.getUserId().equals(room.getHostId()) || activity.webRtcMode)) {
                        controller.getController().onVersusMessage(params, true);
                    }
                } else {
                    // In seat mode the mute flags and session id are read from the same tags that
                    // buildStreamParams writes. The seat manager is then handed the whole list
                    // rather than the single joiner.
                    room.setRecording("true".equals(AppUtils.extractParam(params, "<co_muted>")));
                    room.setAutoPlay("true".equals(AppUtils.extractParam(params, "<co_fmuted>")));
                    String sessionId = AppUtils.extractParam(params, "<co_sid>");
                    if (sessionId != null) {
                        room.setRoomId(Long.parseLong(sessionId));
                    }
                    StreamSession interactiveLayer = controller.getInteractiveLayer();
                    ArrayList participants = this.participants;
                    ((BroadcastSeatManager) interactiveLayer).onSeatListChanged(participants);
                }
            } catch (Exception ex) {
                CrashReporter.instance.logError(ex, true);
            }
            // Runs after the try, so even a failed join refreshes the stream state, forced, when
            // this user hosts or has just joined.
            boolean joinedSelf = AppSession.instance.currentUser.getUserId().equals(member.getJoinedAt());
            if (controller.isHost() || joinedSelf) {
                refreshLayoutState(true);
            }
        }
    }

    /**
     * Releases the renderers and players of all participants and hides their
     * video views.
     */
    public final void clearViews() {
        synchronized (lock) {
            try {
                // Per participant with a session: release the WebRTC renderer, or in player mode
                // detach the player, from the current slot's surface (or the pending one if there
                // is no current slot), then hide that surface. A failure for one participant is
                // logged and the loop moves on.
                for (LiveRoom participant : (ArrayList<LiveRoom>) this.participants) {
                    try {
                        LivePlayerController liveItem = activity.findSession(participant.getHostId());
                        if (liveItem != null) {
                            boolean useWebRtc = activity.webRtcMode;
                            View hideTarget = null;
                            if (useWebRtc) {
                                VideoItemState slot = liveItem.currentSlot;
                                View releaseTarget;
                                if (slot != null) {
                                    releaseTarget = slot.surface;
                                } else {
                                    VideoItemState pending = liveItem.pendingSlot;
                                    releaseTarget = pending != null ? pending.surface : null;
                                }
                                ((CustomSurfaceViewRenderer) releaseTarget).release();
                            } else {
                                VideoItemState slot = liveItem.currentSlot;
                                View releaseTarget;
                                if (slot != null) {
                                    releaseTarget = slot.surface;
                                } else {
                                    VideoItemState pending = liveItem.pendingSlot;
                                    releaseTarget = pending != null ? pending.surface : null;
                                }
                                ((StyledPlayerView) releaseTarget).setPlayer(null);
                            }
                            VideoItemState slot = liveItem.currentSlot;
                            if (slot != null) {
                                hideTarget = slot.surface;
                            } else {
                                VideoItemState pending = liveItem.pendingSlot;
                                if (pending != null) {
                                    hideTarget = pending.surface;
                                }
                            }
                            hideTarget.setVisibility(View.GONE);
                        }
                    } catch (Exception ex) {
                        CrashReporter.instance.logError(ex, true);
                    }
                }
            } catch (Exception ex) {
                CrashReporter.instance.logError(ex, true);
            }
            ((RelativeLayout) activity.findViewById(2131362625)).removeAllViews();
            ArrayList tiles = this.tiles;
            if (tiles != null && tiles.size() > 0) {
                for (ListItemHolder holder : (ArrayList<ListItemHolder>) this.tiles) {
                    holder.itemView.setVisibility(View.GONE);
                }
            }
        }
    }

    public final void removeParticipant(Long userId) {
        // Iterator removal deletes every matching entry, so duplicates go as well. No lock is
        // taken here.
        Iterator iterator = participants.iterator();
        while (iterator.hasNext()) {
            if (userId.equals(((LiveRoom) iterator.next()).getHostId())) {
                iterator.remove();
            }
        }
    }

    /**
     * Removes the tile views tagged "P" + user id from the tile root; all of
     * them when {@code userId} is null.
     */
    public final void removeTileViews(Long userId) {
        // Tags are "P" plus the host id, as createTile sets them; for example "P42" matches user
        // 42. Children are collected first and removed afterwards, because removing while indexing
        // would shift the later children. A tag that starts with P but has no number after it
        // throws, and the catch then skips the whole removal.
        try {
            ViewGroup rootView = (RelativeLayout) activity.findViewById(2131362625);
            ArrayList staleChildren = new ArrayList<>();
            for (int i = 0; i < rootView.getChildCount(); i++) {
                View child = rootView.getChildAt(i);
                if (child.getTag() != null && child.getTag().toString().startsWith("P")) {
                    Long childUserId = Long.parseLong(child.getTag().toString().substring(1));
                    if (userId == null || childUserId.equals(userId)) {
                        staleChildren.add(child);
                    }
                }
            }
            if (staleChildren.size() > 0) {
                for (View child : (ArrayList<View>) staleChildren) {
                    rootView.removeView(child);
                }
            }
        } catch (Exception ex) {
            CrashReporter.instance.logError(ex, true);
        }
    }

    /**
     * Mirrors startLiveSession: the five views it toggled are flipped back (2131362966 hidden;
     * 2131362746, 2131362264, 2131362125 and 2131362967 shown), and 2131364747 is hidden too.
     */
    public final void showCallControls() {
        AppCompatActivity activity = this.activity;
        activity.findViewById(2131364747).setVisibility(View.GONE);
        activity.findViewById(2131362966).setVisibility(View.GONE);
        activity.findViewById(2131362746).setVisibility(View.VISIBLE);
        activity.findViewById(2131362264).setVisibility(View.VISIBLE);
        activity.findViewById(2131362125).setVisibility(View.VISIBLE);
        activity.findViewById(2131362967).setVisibility(View.VISIBLE);
    }

    /**
     * Empties the tile root, then collapses the three guest slots and whichever of 2131362715 and
     * 2131362849 is not the current user's self tile: 2131362715 when hosting, otherwise
     * 2131362849. Collapsing stores each size for restoreView. The other view is left alone
     * because refreshTiles makes it the full-screen self tile.
     */
    public final void hideTileViews() {
        AppCompatActivity activity = this.activity;
        ((RelativeLayout) activity.findViewById(2131362625)).removeAllViews();
        boolean selfIsHost = isSelf(AppSession.instance.currentUser.getUserId());
        View hostView = activity.findViewById(2131362715);
        View localView = activity.findViewById(2131362849);
        View guestView1 = activity.findViewById(2131362709);
        View guestView2 = activity.findViewById(2131362710);
        View guestView3 = activity.findViewById(2131362711);
        if (selfIsHost) {
            hostView.setVisibility(View.GONE);
            collapseView(hostView);
        } else {
            localView.setVisibility(View.GONE);
            collapseView(localView);
        }
        guestView1.setVisibility(View.GONE);
        collapseView(guestView1);
        guestView2.setVisibility(View.GONE);
        collapseView(guestView2);
        guestView3.setVisibility(View.GONE);
        collapseView(guestView3);
    }

    public final PopupMenu showPopupMenu(ListItemHolder holder, View anchor, boolean fromSeat) {
        LiveVideoBroadcastActivity activity = this.activity;
        PopupMenu menu = ViewHelper.createPopupMenu(activity, anchor);
        menu.inflate(2131689474);
        // On API 28 and newer a helper is applied to the freshly inflated menu before any item is
        // changed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            com.bumptech.glide.load.resource.drawable.a_2.j(menu.getMenu());
        }
        ArrayList tiles = this.tiles;
        // Item 2131362649 is offered only when exactly two tiles exist.
        if (tiles != null && tiles.size() == 2) {
            menu.getMenu().findItem(2131362649).setVisible(true);
        } else {
            menu.getMenu().findItem(2131362649).setVisible(false);
        }
        boolean isSelfTile = AppSession.instance.currentUser.getUserId().equals(holder.profile.getHostId());
        LiveBroadcastScreen broadcastManager = this.controller;
        // Own tile, next-match off, and either this user does not host the room or the menu came
        // from a seat: the own-tile items are shown, and the menu and its target are kept in
        // openMenu and menuTarget for toggleAudioMode.
        if (isSelfTile && !broadcastManager.nextMatchController.isEnabled() && (!isSelf(holder.profile.getHostId()) || fromSeat)) {
            menu.getMenu().findItem(2131362650).setVisible(true);
            updateAudioTitle(menu.getMenu().findItem(2131362650), holder.profile);
            menu.getMenu().findItem(2131362641).setVisible(true);
            menu.getMenu().findItem(2131362644).setVisible(true);
            menu.getMenu().findItem(2131362635).setVisible(true);
            menu.getMenu().findItem(2131362640).setVisible(true);
            // Item 2131362638 is added unless the app's package name equals a fixed value while
            // WebRTC mode is on.
            if (!"com.mobile.android.eris".equals(((MainActivity) TaskHandler.getInstance().context).getPackageName()) || !activity.webRtcMode) {
                menu.getMenu().findItem(2131362638).setVisible(true);
            }
            openMenu = menu;
            menuTarget = holder.profile;
        }
        // The host sees item 2131362636 on every tile, a user on their own tile does too, but item
        // 2131362648 is hidden on the own tile. Seat menus also get the recording switch item.
        if (broadcastManager.isHost() || isSelfTile) {
            menu.getMenu().findItem(2131362636).setVisible(true);
            if (isSelfTile) {
                menu.getMenu().findItem(2131362648).setVisible(false);
            }
            if (fromSeat) {
                updateSwitchItem(menu, holder.profile);
            }
        }
        // While the participant is not open and no versus round runs, item 2131362649's title
        // follows holder.checked. Otherwise five items are hidden, and during a versus round item
        // 2131362650 is hidden as well.
        if (!holder.profile.isOpen() && broadcastManager.getController().isIdle()) {
            if (holder.checked) {
                menu.getMenu().findItem(2131362649).setTitle(AppUtils.getString(2131952018));
            } else {
                menu.getMenu().findItem(2131362649).setTitle(AppUtils.getString(2131952017));
            }
        } else {
            menu.getMenu().findItem(2131362646).setVisible(false);
            menu.getMenu().findItem(2131362637).setVisible(false);
            menu.getMenu().findItem(2131362647).setVisible(false);
            menu.getMenu().findItem(2131362639).setVisible(false);
            menu.getMenu().findItem(2131362649).setVisible(false);
            if (!broadcastManager.getController().isIdle()) {
                menu.getMenu().findItem(2131362650).setVisible(false);
            }
        }
        // Icons are set after visibility, so hidden items still carry an icon. Several icons
        // follow holder state: checked, expanded, visible and the open flag.
        ViewHelper.setMenuItemIcon(menu.getMenu(), 2131362639, 2131231197, 8, 2131100755);
        ViewHelper.setMenuItemIcon(menu.getMenu(), 2131362643, 2131231530, 7, 2131100755);
        ViewHelper.setMenuItemIcon(menu.getMenu(), 2131362637, 2131231195, 8, 2131100755);
        ViewHelper.setMenuItemIcon(menu.getMenu(), 2131362647, 2131231477, 8, 2131100755);
        ViewHelper.setMenuItemIcon(menu.getMenu(), 2131362649, holder.checked ? 2131231489 : 2131231488, 8, 2131100755);
        ViewHelper.setMenuItemIcon(menu.getMenu(), 2131362648, holder.expanded ? 2131231484 : 2131231483, 7, 2131100755);
        ViewHelper.setMenuItemIcon(menu.getMenu(), 2131362646, !holder.visible ? 2131231409 : 2131231410, 8, 2131100755);
        ViewHelper.setMenuItemIcon(menu.getMenu(), 2131362636, 2131231135, 9, -1);
        ViewHelper.setMenuItemIcon(menu.getMenu(), 2131362650, holder.profile.isOpen() ? 2131231535 : 2131231548, 7, 2131100755);
        ViewHelper.setMenuItemIcon(menu.getMenu(), 2131362640, 2131231211, 8, 2131100755);
        ViewHelper.setMenuItemIcon(menu.getMenu(), 2131362641, 2131231372, 8, 2131100755);
        ViewHelper.setMenuItemIcon(menu.getMenu(), 2131362635, 2131231201, 8, 2131100755);
        ViewHelper.setMenuItemIcon(menu.getMenu(), 2131362644, 2131231474, 8, 2131100755);
        ViewHelper.setMenuItemIcon(menu.getMenu(), 2131362638, 2131231210, 8, 2131100755);
        ViewHelper.setMenuItemIcon(menu.getMenu(), 2131362645, 2131231239, 8, -1);
        menu.setOnMenuItemClickListener(new VideoMenuClickListener(this, holder, menu));
        // Menus opened from a seat are not bound to the anchor; tile menus get a
        // BoardTouchListener of kind 1 on the options button.
        if (!fromSeat) {
            anchor.setOnTouchListener(new BoardTouchListener(this, 1, menu, holder));
        }
        return menu;
    }

    /**
     * Sizes the tile overlay container to its video view and moves the header
     * row to the bottom of the tile.
     */
    public final void updateTileLayout(ListItemHolder holder) {
        // Does nothing until createTile has set the container, or when the tile view is not in a
        // RelativeLayout.
        if (holder.container != null) {
            View itemView = holder.itemView;
            if (itemView.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams srcParams = (RelativeLayout.LayoutParams) itemView.getLayoutParams();
                RelativeLayout.LayoutParams dstParams;
                if (holder.container.getLayoutParams() == null) {
                    dstParams = new RelativeLayout.LayoutParams(srcParams.width, -2);
                } else {
                    dstParams = (RelativeLayout.LayoutParams) holder.container.getLayoutParams();
                }
                Point tileSize = computeTileSize(false);
                int tileWidth = tileSize.x;
                int tileHeight = tileSize.y;
                // The container copies the tile's margins and takes at least the computed tile
                // size in each direction. Example: a tile 200 wide against a computed width of 300
                // yields 300; a height of 700 against 500 keeps 700 and uses it for the header
                // position below.
                dstParams.leftMargin = srcParams.leftMargin;
                dstParams.topMargin = srcParams.topMargin;
                int width = srcParams.width;
                if (width >= tileWidth) {
                    dstParams.width = width;
                } else {
                    dstParams.width = tileWidth;
                }
                int height = srcParams.height;
                if (height >= tileHeight) {
                    dstParams.height = height;
                    tileHeight = srcParams.height;
                } else {
                    dstParams.height = tileHeight;
                }
                // For a hosting user with next-match on, every tile except the one backed by
                // 2131362849 is 50 dp taller, which leaves space under the video.
                if (controller.nextMatchController.isEnabled() && isSelf(AppSession.instance.currentUser.getUserId())
                        && holder.itemView.getId() != 2131362849) {
                    int currentHeight = dstParams.height;
                    dstParams.height = AppUtils.dpToPx(activity, 50) + currentHeight;
                }
                holder.container.setLayoutParams(dstParams);
                View header = (LinearLayout) holder.container.findViewById(2131362631);
                RelativeLayout.LayoutParams headerParams = new RelativeLayout.LayoutParams(dstParams.width, -2);
                // measure(0, 0) means unspecified in both directions, which yields the header's
                // natural height. The header's top is then the video height minus that height,
                // excluding the extra 50 dp. Example: height 500 and a 60 px header give topMargin
                // 440.
                header.measure(0, 0);
                headerParams.topMargin = tileHeight - header.getMeasuredHeight();
                header.setLayoutParams(headerParams);
            }
        }
    }

    /**
     * Rebuilds the tile list with the local user's tile first, followed by
     * the guests.
     */
    public final void refreshTiles() {
        LiveBroadcastScreen broadcastManager = this.controller;
        boolean selfIsHost;
        try {
            // With seats enabled the tile list is left untouched.
            if (((BroadcastSeatManager) broadcastManager.getInteractiveLayer()).enabled) {
                return;
            }
            hideTileViews();
            selfIsHost = isSelf(AppSession.instance.currentUser.getUserId());
            // The list is replaced before it is filled, so a failure midway leaves a partial list
            // that later layout passes will use.
            tiles = new ArrayList<>();
        } catch (Exception ex) {
            CrashReporter.instance.logError(ex, true);
            return;
        }
        AppCompatActivity activity = this.activity;
        try {
            // The self tile's view is 2131362849 when the current user hosts and 2131362715
            // otherwise, which matches the view hideTileViews leaves uncollapsed.
            if (selfIsHost) {
                broadcastManager.room.setPreview(activity.findViewById(2131362849));
            } else {
                broadcastManager.room.setPreview(activity.findViewById(2131362715));
            }
            ArrayList tileList = tiles;
            LiveRoom selfRoom = broadcastManager.room;
            ListItemHolder selfHolder = new ListItemHolder();
            selfHolder.profile = selfRoom;
            // assignTileViews runs lazily whenever an entry still lacks a view; an entry that gets
            // none stays with a null itemView.
            if (selfRoom.getPreview() == null) {
                assignTileViews();
            }
            selfHolder.itemView = selfRoom.getPreview();
            // Only the self tile is selected, and rebuildTiles stretches selected tiles full
            // screen; every guest is unselected and stacked.
            selfHolder.selected = true;
            tileList.add(selfHolder);
            for (LiveRoom guest : (ArrayList<LiveRoom>) this.participants) {
                ArrayList guestTiles = tiles;
                ListItemHolder guestHolder = new ListItemHolder();
                guestHolder.profile = guest;
                if (guest.getPreview() == null) {
                    assignTileViews();
                }
                guestHolder.itemView = guest.getPreview();
                guestHolder.selected = false;
                guestTiles.add(guestHolder);
            }
            rebuildTiles(true, true);
        } catch (Exception ex) {
            CrashReporter.instance.logError(ex, true);
        }
    }

    /**
     * Switches to the side-by-side layout with a single guest and returns the
     * remaining guest's id, or null without participants.
     */
    public final Long startSplitView() {
        // Every tile is hidden first. trimParticipants then keeps one guest and, if it removed
        // any, rebuilds the tiles through refreshTiles, so the split layout below works on the
        // fresh list with a 40 dp extra offset.
        if (hasParticipants()) {
            for (ListItemHolder holder : (ArrayList<ListItemHolder>) tiles) {
                holder.itemView.setVisibility(View.GONE);
            }
            trimParticipants(1, controller.isHost(), false);
            arrangeTiles(AppUtils.dpToPx(activity, 40));
            // The returned id comes from the entry that StringMathUtils.getFromEnd(1,
            // participants) picks.
            return ((LiveRoom) StringMathUtils.getFromEnd(1, participants)).getHostId();
        }
        return null;
    }

    /**
     * Lays out the first two tiles side by side, keeping the battle view on top.
     */
    public final void arrangeTiles(int extraOffset) {
        AppCompatActivity activity = this.activity;
        ViewGroup rootView = (RelativeLayout) activity.findViewById(2131362625);
        int childIndex = 0;
        View battleView;
        // The child tagged "battle-view" is found before removeAllViews detaches it. It is added
        // back last, which keeps it above the two tiles.
        while (true) {
            if (childIndex >= rootView.getChildCount()) {
                battleView = null;
                break;
            }
            battleView = rootView.getChildAt(childIndex);
            if ("battle-view".equals(battleView.getTag())) {
                break;
            }
            childIndex++;
        }
        rootView.removeAllViews();
        int size = tiles.size();
        Long currentRoomId = this.activity.room.getRoomId();
        // At most two tiles are laid out. Example: width 1080 puts tile 0 at left 0 and tile 1 at
        // left 540, each 540 wide, with top and height taken from computeMenuPosition.
        int count = size > 2 ? 2 : tiles.size();
        Point screenSize = AppUtils.getScreenSize(activity);
        int position = 0;
        PipGestureController gestureHelper;
        while (true) {
            gestureHelper = scaleGestureHelper;
            if (position >= count) {
                break;
            }
            ListItemHolder holder = (ListItemHolder) tiles.get(position);
            View itemView = holder.itemView;
            itemView.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) itemView.getLayoutParams();
            int halfWidth = screenSize.x / 2;
            int left = position == 1 ? halfWidth : 0;
            Point slot = computeMenuPosition(extraOffset);
            lp.leftMargin = left;
            lp.rightMargin = 0;
            lp.topMargin = slot.x;
            lp.bottomMargin = 0;
            lp.height = slot.y;
            lp.width = halfWidth;
            itemView.setLayoutParams(lp);
            // checked = true marks split mode. createTile reads it for its layout, and
            // onRemoteStateChanged reads it to choose arrangeTiles over rebuildTiles.
            holder.selected = false;
            holder.checked = true;
            createTile(holder);
            gestureHelper.attach(holder);
            updateSelfVisibility(holder);
            applyOverlayMargin(itemView, false);
            position++;
        }
        if (battleView != null) {
            ViewHelper.addViewQuietly(rootView, battleView);
        }
        // Saved gesture bounds are discarded after the pass, because they described the previous
        // layout.
        gestureHelper.originalBounds = null;
        postAdjustLayout();
    }

    public final void startBroadcast(BroadcasterService service, boolean isOwner, long roomId) {
        try {
            requestState = 4;
            // Publishing starts before the current user is added to the list; BroadcastStartTask
            // receives the owner flag and room id.
            service.serviceHelper.startPublishing(new BroadcastStartTask(this, isOwner, roomId), false);
            Member member = new Member();
            member.setOwner(isOwner);
            member.setRoomId(roomId);
            AppSession session = AppSession.instance;
            member.setUserId(session.currentUser.getUserId());
            member.setName(session.currentUser.getName());
            member.setProfileData(AppUtils.buildProfileData(session.currentUser));
            // The current user joins as a participant with a copy of their profile and null
            // params, which skips the versus state in onParticipantJoined.
            onParticipantJoined(member, copyProfile(session.currentUser), null);
        } catch (Exception ex) {
            CrashReporter.instance.logError(ex, true);
        }
    }

    public final void toggleAudioMode(Boolean open) {
        // A non-null request equal to the target's current open state is ignored; null always
        // toggles. openMenu and menuTarget must have been set by showPopupMenu first.
        if (open != null && (open && menuTarget.isOpen() || !open && !menuTarget.isOpen())) {
            return;
        }
        MenuItem item = openMenu.getMenu().findItem(2131362650);
        LiveRoom target = menuTarget;
        // For the room host's own entry only local UI changes: the options item state and the
        // title. For anyone else, modifyAudioOnly is asked for the inverse of the current flag,
        // and ResultCallback gets the target, that value and the menu item.
        if (isSelf(target.getHostId())) {
            LiveBroadcastScreen broadcastManager = this.controller;
            PopupMenu optionsMenu = broadcastManager.optionsMenu;
            if (optionsMenu != null) {
                broadcastManager.setOptionsItemState(optionsMenu.getMenu().findItem(2131361917), false);
            }
            updateAudioTitle(item, target);
        } else {
            LiveVideoBroadcastActivity activity = this.activity;
            if (activity.broadcasterService != null) {
                boolean enable = !target.isOpen();
                activity.broadcasterService.serviceHelper.modifyAudioOnly(enable, new ResultCallback(this, target, enable, item));
            }
        }
        // The icon is set immediately from menuTarget's open flag as it stands at this point.
        ViewHelper.setMenuItemIcon(openMenu.getMenu(), 2131362650, !menuTarget.isOpen() ? 2131231535 : 2131231548, 7, 2131100755);
    }

    public final void refreshParticipantList() {
        LiveBroadcastScreen broadcastManager = this.controller;
        // A limit of zero removes every participant through trimParticipants.
        broadcastManager.layoutManager.trimParticipants(0, broadcastManager.isHost(), false);
    }

    /**
     * Removes the oldest participants until at most {@code maxAllowed} remain,
     * then rebuilds the tiles.
     */
    public final void trimParticipants(int maxAllowed, boolean isHost, boolean seatMode) {
        try {
            Object lock = this.lock;
            synchronized (lock) {
                // Nothing is trimmed at or below the limit, but a pending seat hide still triggers
                // a rebuild.
                if (this.participants.size() > maxAllowed) {
                    ArrayList removed = new ArrayList<>();
                    // The loop works on a snapshot because leaveParticipant reaches
                    // dropParticipant, which removes from participants. Iterating the live list
                    // while that happens would fail.
                    ArrayList snapshot = new ArrayList<>();
                    for (LiveRoom room : (ArrayList<LiveRoom>) this.participants) {
                        snapshot.add(room);
                    }
                    // The first size-minus-limit entries are the oldest. Example: four entries
                    // with a limit of three remove only index 0; a limit of 0 removes all of them.
                    for (int i = 0; i < snapshot.size() - maxAllowed; i++) {
                        Exception error;
                        try {
                            LiveRoom room = (LiveRoom) snapshot.get(i);
                            if (room.getPreview() != null) {
                                room.getPreview().setVisibility(View.GONE);
                            }
                            try {
                                if (seatMode) {
                                    ((BroadcastSeatManager) controller.getInteractiveLayer()).updateSeatUser(room.getHostId(), isHost);
                                } else {
                                    // In seat mode the seat manager is updated instead of sending
                                    // a leave. In both modes the session and the entry's tile
                                    // views are removed afterwards.
                                    leaveParticipant(room.getHostId(), isHost);
                                }
                                Long hostId = room.getHostId();
                                activity.removeSession(hostId);
                                removeTileViews(room.getHostId());
                                removed.add(room);
                                continue;
                            } catch (Exception ex) {
                                error = ex;
                            }
                        } catch (Exception ex) {
                            continue;
                        }
                        CrashReporter.instance.logError(error, false);
                    }
                    if (!removed.isEmpty()) {
                        for (LiveRoom room : (ArrayList<LiveRoom>) removed) {
                            // Removes only the entries whose teardown succeeded. This runs on the
                            // same thread, whose re-entry into the lock through dropParticipant
                            // has already returned.
                            this.participants.remove(room);
                        }
                    }
                    refreshTiles();
                } else if (((BroadcastSeatManager) controller.getInteractiveLayer()).hidingSeats) {
                    refreshTiles();
                }
            }
        } catch (Exception ex) {
            CrashReporter.instance.logError(ex, true);
        }
    }

    public final void requestStreamState(boolean force) {
        // The callback gets the force flag, so the reply can tell a forced request from an
        // ordinary one.
        EchoCancellationListener callback = new EchoCancellationListener(this, force);
        // requestState stays 4 when there is no broadcaster service; otherwise it takes the value
        // enableEcho returns.
        requestState = 4;
        BroadcasterService service = activity.getBroadcaster();
        if (service != null) {
            requestState = service.serviceHelper.enableEcho(force, streamId, callback);
        }
    }

    public final void bindPulsator(CirclePulsator pulsator, LiveRoom room) {
        // Only in WebRTC mode: the viewer and the renderer registered for the host id each get
        // their stats timer listener set. The handler wraps the pulsator with action 3; passing
        // null clears any earlier listener, as rebuildTiles does for the selected tile.
        if (activity.webRtcMode) {
            VideoRendererRegistry registry = VideoRendererRegistry.getInstance();
            Long hostId = room.getHostId();
            CaptureCallbacks capture = (CaptureCallbacks) registry.viewersById.get(hostId);
            VideoRendererRegistry registry2 = VideoRendererRegistry.getInstance();
            Long hostId2 = room.getHostId();
            Channel channel = (Channel) registry2.renderersById.get(hostId2);
            ActivityActionHandler handler;
            if (pulsator != null) {
                handler = new ActivityActionHandler(this, pulsator, 3);
            } else {
                handler = null;
            }
            if (capture != null) {
                ((CameraSession) capture).streamHolder.statsTimer.listener = handler;
            }
            if (channel != null) {
                ((CallSession) channel).peer.statsTimer.listener = handler;
            }
        }
    }

    public final void repositionPlayerView(View playerView, boolean keepBehind, boolean fullScreen) {
        AppCompatActivity activity = this.activity;
        View localHostView = activity.findViewById(2131362841);
        RelativeLayout holderLayout = (RelativeLayout) activity.findViewById(2131363819);
        // bringChildToFront stacks in call order, so the last call ends on top: view 2131362841,
        // then selected tiles, then guest tiles, then the given view unless keepBehind or
        // fullScreen, then the tile root 2131362625 and view 2131362554. Tile overlays therefore
        // always sit above every video view.
        holderLayout.bringChildToFront(localHostView);
        bringTilesToFront(holderLayout, true);
        bringTilesToFront(holderLayout, false);
        if (!keepBehind && !fullScreen) {
            holderLayout.bringChildToFront(playerView);
        }
        holderLayout.bringChildToFront((RelativeLayout) activity.findViewById(2131362625));
        holderLayout.bringChildToFront(activity.findViewById(2131362554));
        holderLayout.requestLayout();
    }

    public final void updateExpandItem(PopupMenu menu, ListItemHolder holder) {
        try {
            MenuItem item = menu.getMenu().findItem(2131362648);
            // Only while item 2131362648 is shown: expanded follows activity.isMuted for the
            // participant, and the title and icon follow expanded.
            if (item.isVisible()) {
                holder.expanded = activity.isMuted(holder.profile.getHostId());
                if (holder.expanded) {
                    item.setTitle(AppUtils.getString(2131952111));
                } else {
                    item.setTitle(AppUtils.getString(2131952110));
                }
                ViewHelper.setMenuItemIcon(menu.getMenu(), 2131362648, holder.expanded ? 2131231484 : 2131231483, 7, 2131100755);
                return;
            }
        } catch (Exception ex) {
            CrashReporter.instance.logError(ex, true);
        }
    }

    public final void postAdjustLayout() {
        LiveVideoBroadcastActivity activity = this.activity;
        try {
            // Only for the host, while not paused and with both 2131362708 and 2131362707 visible.
            // AppTask 16 is posted onto view 2131362849, so it runs on a later main-thread turn
            // instead of inside this layout pass.
            if (controller.isHost() && !activity.isPaused() && activity.findViewById(2131362708).getVisibility() == View.VISIBLE) {
                View indicator = (ImageView) activity.findViewById(2131362707);
                if (indicator.getVisibility() == View.VISIBLE) {
                    View localView = activity.findViewById(2131362849);
                    localView.post(new AppTask(this, 16, localView, indicator));
                    return;
                }
            }
        } catch (Exception ex) {
            CrashReporter.instance.logError(ex, true);
        }
    }

    public final void stopBroadcast(boolean notify) {
        LiveVideoBroadcastActivity activity = this.activity;
        BroadcasterService service;
        try {
            service = activity.broadcasterService;
        } catch (Exception ex) {
            CrashReporter.instance.logError(ex, true);
            return;
        }
        LiveBroadcastScreen broadcastManager = this.controller;
        try {
            // With a service: stop the preview, put 2131362715 back full screen with 2131362849 as
            // a hidden tile, restore the call controls, and in an open room make the video visible
            // again.
            if (service != null) {
                service.serviceHelper.stopPreview();
                swapViews(2131362715, 2131362849, true);
                showCallControls();
                if (broadcastManager.room.isOpen()) {
                    broadcastManager.setVideoVisible(true);
                }
            }
            // The join state (406, left) and the audio icon are reset even when there is no service.
            broadcastManager.audioState = 406;
            broadcastManager.updateAudioIcon(false);
            // Only in next-match mode and when asked, code 406 is sent with an empty payload for
            // the room's parent id.
            if (broadcastManager.nextMatchController.isEnabled() && notify) {
                ChatCommandHandler commandHandler = broadcastManager.chatCommandHandler;
                commandHandler.sendToServer(commandHandler.screen.room.getParentId(), "", 406);
            }
            activity.findViewById(2131362190).setVisibility(View.GONE);
        } catch (Exception ex) {
            CrashReporter.instance.logError(ex, true);
        }
    }

    /**
     * Gives every participant without a video view a free guest slot; the
     * local user gets the local video view.
     */
    public final void assignTileViews() {
        ArrayList participants = this.participants;
        for (LiveRoom room : (ArrayList<LiveRoom>) participants) {
            // Each entry without a view gets view 2131362849 while the current user is listed
            // without one; otherwise it gets the first of the three slot ids no listed entry
            // holds, tried in order. Example: with slots 2131362709 and 2131362710 taken it gets
            // 2131362711. With all three taken viewId is -1 and the entry keeps a null view.
            if (room.getPreview() == null) {
                int[] slotIds = {2131362709, 2131362710, 2131362711};
                int viewId;
                found:
                {
                    if (participants != null && participants.size() > 0) {
                        for (int slot = 0; slot < 3; slot++) {
                            boolean slotFree = true;
                            for (LiveRoom other : (ArrayList<LiveRoom>) participants) {
                                if (other.getPreview() == null && AppSession.instance.currentUser.getUserId().equals(other.getHostId())) {
                                    viewId = 2131362849;
                                    break found;
                                }
                                if (other.getPreview() != null && slotIds[slot] == other.getPreview().getId()) {
                                    slotFree = false;
                                }
                            }
                            if (slotFree) {
                                viewId = slotIds[slot];
                                break found;
                            }
                        }
                    }
                    viewId = -1;
                }
                if (viewId == -1) {
                    continue;
                }
                room.setPreview(activity.findViewById(viewId));
            }
        }
    }

    public final boolean isSelfParticipant() {
        return isParticipant(AppSession.instance.currentUser.getUserId());
    }

    public final void bringTilesToFront(RelativeLayout layout, boolean selectedTiles) {
        ArrayList tiles = this.tiles;
        if (tiles != null && tiles.size() > 0) {
            for (int i = 0; i < this.tiles.size(); i++) {
                ListItemHolder holder = (ListItemHolder) this.tiles.get(i);
                View itemView = holder.itemView;
                // Only the five known video view ids are reordered; other views in the holder keep
                // their place.
                if (itemView != null && (itemView.getId() == 2131362849 || holder.itemView.getId() == 2131362715
                        || holder.itemView.getId() == 2131362709 || holder.itemView.getId() == 2131362710 || holder.itemView.getId() == 2131362711)) {
                    View tileView = holder.itemView;
                    if (tileView != null) {
                        boolean selected = holder.selected;
                        // The selected pass skips view 2131362849 while view 2131362842 is
                        // visible. Callers run the selected pass first and the unselected pass
                        // second, so guest tiles end above the self tile.
                        if (selected && selectedTiles) {
                            if (tileView.getId() != 2131362849 || activity.findViewById(2131362842).getVisibility() != View.VISIBLE) {
                                layout.bringChildToFront(tileView);
                            }
                        } else if (!selected && !selectedTiles) {
                            layout.bringChildToFront(tileView);
                        }
                    }
                }
            }
        }
    }

    public final void handleParticipantLeft(Long userId) {
        LiveVideoBroadcastActivity activity = this.activity;
        View localView = activity.findViewById(2131362849);
        // When view 2131362849 is absent, the seat renderer's root stands in for it.
        if (localView == null) {
            localView = ((BroadcastSeatManager) controller.getInteractiveLayer()).seatRenderer.rootView;
        }
        // Drops the user (forced, without keeping the chat state) only when the current user is
        // listed and a local view is visible or a call is active. getCallManager() must be
        // non-null for the second test.
        if (isParticipant(AppSession.instance.currentUser.getUserId())
                && (localView != null && localView.getVisibility() == View.VISIBLE || controller.getCallManager().active)) {
            dropParticipant(true, userId, null, false);
        }
    }

    /**
     * Inflates the overlay (name, options, audio-only avatar) for a tile and
     * adds it to the tile root.
     */
    public final void createTile(ListItemHolder holder) {
        RelativeLayout rootView = (RelativeLayout) activity.findViewById(2131362625);
        LiveRoom room = holder.profile;
        String name = room.getCategory().getName();
        AppSession session = AppSession.instance;
        // Computed once up front: whether the current user hosts the room. It decides below
        // whether next-match chat buttons appear.
        boolean selfIsHost = isSelf(session.currentUser.getUserId());
        ViewGroup tileView = (ViewGroup) activity.getViewFromLayout(Integer.valueOf(2131558561), null);
        tileView.setVisibility(View.VISIBLE);
        tileView.findViewById(2131362651).setVisibility(View.VISIBLE);
        TextView nameView = (TextView) tileView.findViewById(2131362651);
        ViewHelper.applyTextOptions(nameView);
        nameView.setText(name);
        // A TextViewUpdater of kind 1 is posted to the name view, so it runs after the text has
        // been set.
        nameView.post(new TextViewUpdater(nameView, 1));
        nameView.setOnTouchListener(new ViewTouchHandler(this, room, 0));
        if (holder.checked) {
            nameView.setGravity(17);
        } else {
            nameView.setGravity(19);
        }
        // Stacked tiles get rounded overlay corners; split tiles (checked) get square ones.
        applyOverlayMargin((ViewGroup) tileView.findViewById(2131362633), !holder.checked);
        ImageView optionsButton = (ImageView) tileView.findViewById(2131362634);
        // The options button shows while no versus round runs. It also shows for a listed participant
        // when the viewer is the host or the tile is the viewer's own.
        if (!this.controller.getController().isIdle() && (!isParticipant(room.getHostId())
                || !this.controller.isHost() && !room.getHostId().equals(session.currentUser.getUserId()))) {
            optionsButton.setVisibility(View.GONE);
        } else {
            optionsButton.setVisibility(View.VISIBLE);
            showPopupMenu(holder, optionsButton, false);
        }
        // The tag is what removeTileViews matches on; for example, host id 42 gives "P42".
        tileView.setTag("P" + room.getHostId());
        if (this.controller.nextMatchController.isEnabled()) {
            TextView counterView = (TextView) tileView.findViewById(2131362632);
            View openChatButton = (ImageView) tileView.findViewById(2131362654);
            View messageButton = (ImageView) tileView.findViewById(2131362652);
            View chatButtonFrame = (LinearLayout) tileView.findViewById(2131362653);
            boolean isSelfRoom = isSelf(room.getHostId());
            if (!isSelfRoom) {
                counterView.setVisibility(View.VISIBLE);
                NextMatchController matchController = this.controller.nextMatchController;
                // Guarded by the match controller's monitor because the current entry is shared.
                // If the entry already has a renderer, the new counter copies the old counter's
                // text and takes its place. Otherwise a RoundCountdownTimer for the room's
                // duration starts and becomes the renderer.
                synchronized (matchController) {
                    BattleCell entry = matchController.currentEntry;
                    if (entry != null) {
                        if (entry.renderer != null) {
                            TextView previousCounter = entry.nameView;
                            if (previousCounter != null) {
                                counterView.setText(previousCounter.getText());
                            }
                            matchController.currentEntry.nameView = counterView;
                        } else {
                            entry.nameView = counterView;
                            RoundCountdownTimer countdownTimer = new RoundCountdownTimer(matchController, room.getDurationMs(), room);
                            countdownTimer.start();
                            matchController.currentEntry.renderer = countdownTimer;
                        }
                    }
                }
            }
            if (selfIsHost && !isSelfRoom) {
                chatButtonFrame.setVisibility(View.VISIBLE);
                openChatButton.setOnClickListener(new ActionClickListener4(this, room, 0));
                messageButton.setOnClickListener(new ActionClickListener4(this, room, 1));
                // In split mode the chat buttons are pinned 73 dp above the tile's bottom.
                // Example: height 1200 and 73 dp = 219 give topMargin 981; a layout rule is
                // dropped first so the margin takes effect.
                if (holder.checked) {
                    int overlayHeight = AppUtils.dpToPx(activity, 73);
                    RelativeLayout.LayoutParams itemParams = (RelativeLayout.LayoutParams) holder.itemView.getLayoutParams();
                    RelativeLayout.LayoutParams frameParams = (RelativeLayout.LayoutParams) chatButtonFrame.getLayoutParams();
                    frameParams.removeRule(3);
                    frameParams.topMargin = itemParams.height - overlayHeight;
                    chatButtonFrame.setLayoutParams(frameParams);
                }
            }
        }
        try {
            View avatarFrame = (RelativeLayout) tileView.findViewById(2131362626);
            LiveRoom profile = holder.profile;
            CirclePulsator pulsator;
            // An open participant gets the avatar frame: a circular avatar at 66% of the tile
            // width over a blurred copy. Example: width 300 gives a 198 px avatar.
            if (profile.isOpen()) {
                Point tileSize = computeTileSize(false);
                int width = tileSize.x;
                int height = tileSize.y;
                MainActivity mainActivity = (MainActivity) TaskHandler.getInstance().context;
                avatarFrame.setVisibility(View.VISIBLE);
                View background = tileView.findViewById(2131362629);
                ImageView blurredAvatar = (ImageView) tileView.findViewById(2131362627);
                ImageView avatar = (ImageView) tileView.findViewById(2131362628);
                int avatarSize = (int) Math.round(width * 0.66);
                avatar.getLayoutParams().width = avatarSize;
                avatar.getLayoutParams().height = avatarSize;
                avatar.setLayoutParams(avatar.getLayoutParams());
                VersusRoundController imageManager = MainActivity.appState;
                ((ImageLoader) imageManager.loader).load(profile.getCategory(), "smallImage=true", blurredAvatar, "loadAsBitmap");
                ((ImageLoader) imageManager.loader).load(profile.getCategory(), "smallImage=true", avatar, "circle");
                pulsator = (CirclePulsator) tileView.findViewById(2131362630);
                // the pulsator colour is picked by the last digit of the user id
                String hostId = String.valueOf(profile.getHostId());
                // Example: host id 1234 gives digit 4 and so bubbleTextColors[4]. A negative id
                // works too, because the last character is still a digit; indexes 0 to 9 are used.
                int lastDigit = Integer.parseInt(hostId.substring(hostId.length() - 1));
                pulsator.setColor(activity.getResources().getColor(LiveGiftAnimator.bubbleTextColors[lastDigit]));
                pulsator.start();
                // Split tiles size the frame to their own item view; stacked tiles use the
                // computed tile size.
                if (holder.checked) {
                    View itemView = holder.itemView;
                    if (itemView.getLayoutParams() != null) {
                        width = itemView.getLayoutParams().width;
                        height = itemView.getLayoutParams().height;
                    }
                }
                avatarFrame.getLayoutParams().width = width;
                avatarFrame.getLayoutParams().height = height;
                avatarFrame.setLayoutParams(avatarFrame.getLayoutParams());
                background.getLayoutParams().width = width;
                background.getLayoutParams().height = height;
                background.setLayoutParams(background.getLayoutParams());
                blurredAvatar.getLayoutParams().width = width;
                blurredAvatar.getLayoutParams().height = height;
                blurredAvatar.setLayoutParams(blurredAvatar.getLayoutParams());
                pulsator.getLayoutParams().width = width;
                pulsator.getLayoutParams().height = height;
                pulsator.setLayoutParams(pulsator.getLayoutParams());
            } else {
                avatarFrame.setVisibility(View.GONE);
                pulsator = null;
            }
            // A tile that is not open passes null, which clears any stats listener left from an
            // earlier pass.
            bindPulsator(pulsator, profile);
        } catch (Exception ex) {
            CrashReporter.instance.logError(ex, true);
        }
        // The container is added to the root before updateTileLayout, which then sizes and
        // positions it from the tile view.
        ViewHelper.addViewQuietly(rootView, tileView);
        holder.container = tileView;
        updateTileLayout(holder);
    }

    /**
     * Shows the local user's tile full screen and stacks the guest tiles.
     */
    public final void rebuildTiles(boolean stacked, boolean hideFirst) {
        ArrayList tileList = this.tiles;
        PipGestureController gestureHelper = this.scaleGestureHelper;
        LiveBroadcastScreen broadcastManager = this.controller;
        try {
            // Runs only with tiles present and neither seats enabled nor seats being hidden. The
            // pass-wide cleanup after the block runs in every case.
            if (tileList != null && tileList.size() > 0
                    && !((BroadcastSeatManager) broadcastManager.getInteractiveLayer()).enabled
                    && !((BroadcastSeatManager) broadcastManager.getInteractiveLayer()).hidingSeats) {
                // stackTop is refreshed first, because positionTile reads it for every guest
                // placed below.
                stackTop = computeTopOffset();
                computeAvailableHeight();
                // Old overlays are removed by tag and then the whole root is emptied, so
                // createTile starts from an empty container.
                removeTileViews(null);
                ((RelativeLayout) activity.findViewById(2131362625)).removeAllViews();
                if (hideFirst) {
                    for (ListItemHolder holder : (ArrayList<ListItemHolder>) this.tiles) {
                        View itemView = holder.itemView;
                        if (itemView != null) {
                            itemView.setVisibility(View.GONE);
                        }
                    }
                }
                for (ListItemHolder holder : (ArrayList<ListItemHolder>) this.tiles) {
                    View itemView = holder.itemView;
                    // Selected tiles go full screen and lose their touch listener and stats
                    // listener.
                    if (holder.selected) {
                        showView(itemView, true);
                        itemView.setOnTouchListener(null);
                        bindPulsator(null, holder.profile);
                    }
                }
                Iterator iterator = this.tiles.iterator();
                int tileIndex = 0;
                while (iterator.hasNext()) {
                    ListItemHolder holder = (ListItemHolder) iterator.next();
                    // Every tile is marked stacked (checked false). The index counts only guests,
                    // so the first guest gets slot 0 even though the self tile comes first.
                    holder.checked = false;
                    if (!holder.selected) {
                        View itemView = holder.itemView;
                        positionTile(itemView, tileIndex, stacked, false);
                        // For an open guest the video view is collapsed, so only the avatar
                        // overlay createTile adds is shown.
                        if (holder.profile.isOpen()) {
                            collapseView(itemView);
                        }
                        createTile(holder);
                        gestureHelper.attach(holder);
                        tileIndex++;
                    }
                    updateSelfVisibility(holder);
                }
            }
            gestureHelper.originalBounds = null;
            postAdjustLayout();
            // In camera mode with a ready overlay, SurfaceTask 1 is posted 300 ms later on the
            // game activity's handler, after this pass has settled.
            if (broadcastManager.getGuestListController().isCcMode()) {
                ControllerHolder guestHolder = broadcastManager.getGuestListController().cameraMode;
                if (guestHolder.ready) {
                    SurfaceRenderer surfaceRenderer = guestHolder.getOverlay().sessionHandler;
                    surfaceRenderer.game.activity.getHandler().postDelayed(new SurfaceTask(surfaceRenderer, 1), 300L);
                }
            }
        } catch (Exception ex) {
            CrashReporter.instance.logError(ex, true);
        }
    }

    public final void swapViews(int fullViewId, int tileViewId, boolean hideLocal) {
        AppCompatActivity activity = this.activity;
        View fullView = activity.findViewById(fullViewId);
        View tileView = activity.findViewById(tileViewId);
        // stackTop is refreshed before positionTile uses it for the small view.
        stackTop = computeTopOffset();
        computeAvailableHeight();
        showView(fullView, true);
        // force places the small view even when no participants exist yet.
        positionTile(tileView, 0, true, true);
        // hideLocal hides whichever of the two is view 2131362849; the other one is always shown.
        if (fullViewId == 2131362849 && hideLocal) {
            fullView.setVisibility(View.GONE);
        } else {
            fullView.setVisibility(View.VISIBLE);
        }
        if (tileViewId == 2131362849 && hideLocal) {
            tileView.setVisibility(View.GONE);
            return;
        }
        tileView.setVisibility(View.VISIBLE);
    }

    /**
     * Stretches the view over the whole video holder.
     */
    public final void showView(View view, boolean reorder) {
        // Only views in a RelativeLayout are handled; any other is left untouched.
        if (!(view.getLayoutParams() instanceof RelativeLayout.LayoutParams)) {
            return;
        }
        // When re-ordering, the overlay flag is cleared and the view is stacked as full screen, so
        // it stays under the tiles.
        if (reorder) {
            setMediaOverlay(view, false);
            repositionPlayerView(view, false, true);
            applyOverlayMargin(view, false);
        }
        View holderView = activity.findViewById(2131363819);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
        // Uses the holder's measured size, so a holder that has not been measured yet gives 0x0.
        lp.height = holderView.getMeasuredHeight();
        lp.width = holderView.getMeasuredWidth();
        lp.setMargins(0, 0, 0, 0);
        view.setLayoutParams(lp);
        view.setVisibility(View.VISIBLE);
    }

    /**
     * Places a guest tile either stacked on the right edge or in a row.
     */
    public final void positionTile(View tileView, int index, boolean stacked, boolean force) {
        if (tileView.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            ArrayList participants = this.participants;
            // With no participants the call is ignored unless forced.
            if (force || participants.size() != 0) {
                setMediaOverlay(tileView, true);
                repositionPlayerView(tileView, false, false);
                applyOverlayMargin(tileView, true);
                Point tileSize = computeTileSize(false);
                int itemWidth = tileSize.x;
                int itemHeight = tileSize.y;
                int top = stackTop;
                LiveVideoBroadcastActivity activity = this.activity;
                // Stacked slot i starts (8 dp + tile height) * i below stackTop, but snaps to 8 dp
                // under the previous tile when that lies in range. Example: stackTop 300, height
                // 500, 8 dp = 24 and index 1 give 824; the previous bottom of 800 gives 824 as
                // well.
                if (stacked && index > 0) {
                    top += (AppUtils.dpToPx(activity, 8) + itemHeight) * index;
                    int nextSlot = nextTop + AppUtils.dpToPx(activity, 8);
                    if (nextSlot >= stackTop && nextSlot <= top) {
                        top = nextSlot;
                    }
                }
                int marginPx = AppUtils.dpToPx(activity, 5);
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) tileView.getLayoutParams();
                lp.height = itemHeight;
                lp.width = itemWidth;
                Point screenSize = AppUtils.getScreenSize(activity);
                // Stacked tiles hug the right edge 5 dp in. In a row every tile shares stackTop
                // and sits right to left. Example: width 1080, three guests, 24 px gap and 15 px
                // margin give usable width (1080 - 48 - 30) / 3 = 334; a 300 px tile at index 0
                // lands at 1080 - 15 - 324 = 741.
                if (stacked) {
                    lp.setMargins(screenSize.x - itemWidth - marginPx, top, 0, 0);
                } else {
                    int gapPx = AppUtils.dpToPx(activity, 8);
                    int usableWidth = (screenSize.x - participants.size() / 2 * (gapPx * 2) - marginPx * 2) / participants.size();
                    int slotWidth = itemWidth > usableWidth ? usableWidth : itemWidth;
                    lp.setMargins(screenSize.x - marginPx - (slotWidth + gapPx) * (index + 1), top, 0, 0);
                }
                // Remembered so the next stacked tile can snap under this one.
                nextTop = itemHeight + top;
                tileView.setLayoutParams(lp);
                tileView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public final void onPostExecute(MainActivity mainActivity, int requestCode, ItemPayload payload) {
        // Only a successful request 104 is handled. Throwable is caught, so a wrongly typed item
        // in the payload is logged instead of crashing.
        if (requestCode == 104 && payload.isEnabled()) {
            try {
                // Clearing the cached URL makes notifyRemoteStream rebuild it from the config
                // stored next.
                cachedParams = null;
                PayloadWrapper configWrapper = app.json.AppUtils.parseConfigResponse(payload.getExtras());
                if (configWrapper.getPayload() != null) {
                    AppSession.instance.userProfile.setStreamConfig(configWrapper.getPayload());
                }
                // Item 0 is the room id and item 1 a boolean; both are handed to
                // SecureConfigReader, which receives the result of the camera, record-audio and
                // audio-settings permission request.
                Long roomId = (Long) payload.getItems()[0];
                boolean recordHost = (Boolean) payload.getItems()[1];
                String[] permissions = {"android.permission.CAMERA", "android.permission.RECORD_AUDIO",
                        "android.permission.MODIFY_AUDIO_SETTINGS"};
                SecureConfigReader callbackListener = new SecureConfigReader(this, roomId, recordHost);
                activity.requestPermission(permissions, callbackListener);
            } catch (Throwable ex) {
                CrashReporter.instance.logError(ex, true);
            }
        }
    }

    @Override
    public final String onPreExecute(MainActivity mainActivity, int requestCode, Object... extras) {
        // For request 104 the URL is built for the room's host; every other request gets null.
        if (requestCode == 104) {
            Long hostId = controller.room.getHostId();
            return StreamFragment.buildStreamUrl(activity, hostId);
        }
        return null;
    }

    /**
     * Applies an audio-only change of the local user or of a guest and
     * refreshes the tiles.
     */
    public final void onRemoteStateChanged(Member member, String params) {
        String profileId;
        boolean selfChange;
        boolean hideMessage;
        boolean audioOnly;
        int extraOffset;
        try {
            member.markPremium();
            profileId = AppUtils.extractParam(params, "<jProfileId>");
            // An empty profile id means the change concerns the room host itself, which reads the
            // <audioOnly> tag. A named user reads <jAudioOnly>.
            selfChange = AppUtils.isNullOrEmpty(profileId);
            // The chat message is posted unless <displayMsg> is exactly "false".
            hideMessage = "false".equals(AppUtils.extractParam(params, "<displayMsg>"));
            if (selfChange) {
                audioOnly = "true".equals(AppUtils.extractParam(params, "<audioOnly>"));
            } else {
                audioOnly = "true".equals(AppUtils.extractParam(params, "<jAudioOnly>"));
            }
            extraOffset = 0;
            if (audioOnly) {
                member.setAddress(AppUtils.getString(2131951793));
            } else {
                member.setAddress(AppUtils.getString(2131951791));
            }
        } catch (Exception ex) {
            CrashReporter.instance.logError(ex, true);
            return;
        }
        LiveBroadcastScreen broadcastManager = this.controller;
        try {
            if (!hideMessage) {
                broadcastManager.postMessage(member, true, false);
            }
            // With seats, the seat manager gets the first chance; when it reports the change as
            // handled, the tiles are left alone.
            if (((BroadcastSeatManager) broadcastManager.getInteractiveLayer()).enabled) {
                StreamSession interactiveLayer = broadcastManager.getInteractiveLayer();
                Long userId = selfChange ? broadcastManager.room.getHostId().longValue() : Long.parseLong(profileId);
                if (((BroadcastSeatManager) interactiveLayer).setRemoteAudioMuted(userId, audioOnly)) {
                    return;
                }
            }
            // A change concerning the host alters the video visibility only for viewers who are
            // not the host; a guest's change goes to setSessionMuted.
            if (selfChange) {
                if (!broadcastManager.isHost()) {
                    broadcastManager.setVideoVisible(audioOnly);
                }
            } else {
                broadcastManager.setSessionMuted(Long.parseLong(profileId), audioOnly, false);
            }
            // If any tile is checked, the split layout is rebuilt; otherwise the stacked one is,
            // and a null tile list also leads to the stacked rebuild. The one-pixel nudge follows
            // either way.
            if (hasParticipants()) {
                ArrayList tiles = this.tiles;
                if (tiles != null) {
                    Iterator iterator = tiles.iterator();
                    do {
                        if (!iterator.hasNext()) {
                            rebuildTiles(true, false);
                            nudgeTileSizes();
                            return;
                        }
                    } while (!((ListItemHolder) iterator.next()).checked);
                    // The split layout takes 40 dp more offset while the versus round runs
                    // (quality 2).
                    arrangeTiles(((LiveRoom) broadcastManager.getController().model).getQuality() == 2
                            ? AppUtils.dpToPx(activity, 40) : extraOffset);
                    nudgeTileSizes();
                    return;
                }
                rebuildTiles(true, false);
                nudgeTileSizes();
            }
        } catch (Exception ex) {
            CrashReporter.instance.logError(ex, true);
        }
    }

    /**
     * Removes a participant; when the host of the room leaves, the screen is
     * closed instead.
     */
    public final synchronized void dropParticipant(boolean force, Long userId, String userIdText, boolean keepChat) {
        boolean closeScreen;
        synchronized (lock) {
            boolean selfLeft = false;
            closeScreen = false;
            handled:
            {
                Exception error;
                failed:
                {
                    Long hostId;
                    try {
                        // Closing the screen is chosen when the leaving user hosts the room and
                        // the call is not forced; activity.finish() then runs after the lock is
                        // released.
                        closeScreen = isSelf(userId) && !force;
                        hostId = closeScreen ? userId : null;
                    } catch (Exception ex) {
                        error = ex;
                        break failed;
                    }
                    boolean wasParticipant;
                    try {
                        wasParticipant = isParticipant(userId);
                        // An unlisted user is replaced by the host id when closing, otherwise by
                        // null. A non-empty userIdText overrides both, and a null result ends the
                        // call without touching anything.
                        if (!wasParticipant) {
                            userId = hostId;
                        }
                        AppSession session = AppSession.instance;
                        boolean selfIsParticipant = isParticipant(session.currentUser.getUserId());
                        if (!AppUtils.isNullOrEmpty(userIdText)) {
                            userId = Long.parseLong(userIdText);
                        }
                        if (userId == null) {
                            return;
                        }
                        if (closeScreen) {
                            selfLeft = false;
                            break handled;
                        }
                        // Whether the current user is the one leaving is decided before the entry
                        // is removed, so the listing check still sees it.
                        selfLeft = selfIsParticipant && userId.equals(session.currentUser.getUserId());
                    } catch (Exception ex) {
                        error = ex;
                        break failed;
                    }
                    // Order matters: the local broadcast stops first, the session is removed only
                    // if forced or listed, then tile views, the entry and the tiles go before the
                    // next-match, seat and versus state are updated.
                    try {
                        if (selfLeft) {
                            stopLocalBroadcast();
                        }
                        if (force || wasParticipant) {
                            activity.removeSession(userId);
                        }
                        removeTileViews(userId);
                        removeParticipant(userId);
                        refreshTiles();
                        if (controller.nextMatchController.isEnabled()) {
                            controller.nextMatchController.removeEntry(userId);
                        }
                        if (((BroadcastSeatManager) controller.getInteractiveLayer()).enabled) {
                            ((BroadcastSeatManager) controller.getInteractiveLayer()).removeSeatUser(userId);
                        }
                        // Versus state is told of the leave unless the caller asked to keep the
                        // chat state.
                        if (!controller.getController().isIdle() && !keepChat) {
                            controller.getController().onVersusMessage(null, false);
                        }
                        break handled;
                    } catch (Exception ex) {
                        error = ex;
                    }
                }
                CrashReporter.instance.logError(error, true);
            }
            // Skipped when closing. Otherwise the host, or a user who has just left, gets an
            // unforced stream-state request.
            if (!closeScreen && (controller.isHost() || selfLeft)) {
                refreshLayoutState(false);
            }
        }
        if (closeScreen) {
            activity.finish();
        }
    }

    public final void notifyRemoteStream(Member member) {
        AppSession session = AppSession.instance;
        // Acts only while the current user is listed. A finishing or paused activity sends a leave
        // with notify; otherwise a live message goes out once the broadcast has started and the
        // user's entry is found.
        if (isParticipant(session.currentUser.getUserId())) {
            LiveVideoBroadcastActivity activity = this.activity;
            if (!activity.finishing && !activity.isPaused()) {
                BroadcasterService service = activity.broadcasterService;
                if (service != null && service.serviceHelper.broadcastStarted) {
                    LiveRoom selfRoom = findParticipant(session.currentUser.getUserId());
                    if (selfRoom != null) {
                        ChatCommandHandler commandHandler = controller.chatCommandHandler;
                        Long targetId = member.getJoinedAt();
                        boolean isOpen = selfRoom.isOpen();
                        if (cachedParams == null) {
                            StreamConfig streamConfig = AppSession.instance.userProfile.getStreamConfig();
                            cachedParams = streamConfig.getPrimaryUrl(streamConfig.getHlsUrl());
                        }
                        // The message carries the target, the user's open flag, the cached URL,
                        // the entry's duration and the full stream parameters including the
                        // session.
                        commandHandler.sendLiveMessage(targetId, isOpen, cachedParams, selfRoom.getDurationMs(), buildStreamParams(true, false));
                        return;
                    }
                }
            } else {
                leaveParticipant(session.currentUser.getUserId(), true);
            }
        }
    }

    public final void stopLocalBroadcast() {
        LiveVideoBroadcastActivity activity = this.activity;
        try {
            BroadcasterService service = activity.broadcasterService;
            if (service != null) {
                // Publishing is stopped with both flags false, and view 2131362190 is hidden even
                // when there is no service.
                service.serviceHelper.stopPublishing(false, false);
            }
            activity.findViewById(2131362190).setVisibility(View.GONE);
        } catch (Exception ex) {
            CrashReporter.instance.logError(ex, true);
        }
    }

    public final void startBroadcastNow(BroadcasterService service, boolean isOwner) {
        LiveBroadcastScreen broadcastManager = this.controller;
        try {
            // switching is set before anything else, so it is true even if a later step throws.
            switching = true;
            try {
                CallOverlay callOverlay = broadcastManager.callOverlay;
                if (callOverlay != null) {
                    callOverlay.hide();
                }
                lastSwitchTime = System.currentTimeMillis();
                showCallControls();
                // Without next-match, the broadcast starts with room 0; with next-match the camera
                // is requested for the current user instead.
                if (!broadcastManager.nextMatchController.isEnabled()) {
                    startBroadcast(service, isOwner, 0L);
                } else {
                    broadcastManager.nextMatchController.requestCamera(AppSession.instance.currentUser.getUserId());
                }
            } catch (Exception ex) {
                CrashReporter.instance.logError(ex, true);
            }
            // The prompt is dismissed even when the start failed, because the inner catch lets
            // control reach this point.
            Dialog dialog = this.dialog;
            if (dialog != null && dialog.isShowing()) {
                this.dialog.dismiss();
            }
        } catch (Exception ex) {
            CrashReporter.instance.logError(ex, true);
        }
    }

    public final void leaveParticipant(Long userId, boolean notify) {
        try {
            // With notify, code 410 and the user id as text are sent for the room's parent id
            // before local cleanup.
            if (notify) {
                ChatCommandHandler commandHandler = controller.chatCommandHandler;
                commandHandler.sendToServer(commandHandler.screen.room.getParentId(), String.valueOf(userId), 410);
            }
            handleParticipantLeft(userId);
        } catch (Exception ex) {
            CrashReporter.instance.logError(ex, true);
        }
    }

    /**
     * Grows each visible guest tile by one pixel and restores it shortly after
     * to force the video surfaces to re-layout.
     */
    public final void nudgeTileSizes() {
        try {
            ArrayList tiles = this.tiles;
            if (tiles != null && tiles.size() > 0) {
                for (int i = 0; i < this.tiles.size(); i++) {
                    ListItemHolder holder = (ListItemHolder) this.tiles.get(i);
                    View itemView = holder.itemView;
                    // Only visible guest tiles are touched. Example: 300x500 becomes 301x501, and
                    // DelayedViewAction action 2, posted 40 ms later on the main looper, receives
                    // the original 300 and 500.
                    if (itemView != null && itemView.getVisibility() == View.VISIBLE && !holder.selected) {
                        setMediaOverlay(itemView, true);
                        ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
                        int width = layoutParams.width;
                        int height = layoutParams.height;
                        layoutParams.width = width + 1;
                        layoutParams.height = height + 1;
                        itemView.setLayoutParams(layoutParams);
                        new Handler(Looper.getMainLooper())
                                .postDelayed(new DelayedViewAction(layoutParams, width, height, itemView, 2), 40L);
                    }
                }
            }
        } catch (Exception ex) {
            CrashReporter.instance.logError(ex, true);
        }
    }

    public final ListItemHolder findTile(Long userId) {
        ArrayList tiles = this.tiles;
        // Unlike findTileView, a null tile list yields null.
        if (tiles != null) {
            for (ListItemHolder holder : (ArrayList<ListItemHolder>) tiles) {
                if (userId.equals(holder.profile.getHostId())) {
                    return holder;
                }
            }
        }
        return null;
    }

    /**
     * Builds the tagged stream parameters (mute state, session, key, codec,
     * node) sent along with the live messages.
     */
    public final String buildStreamParams(boolean full, boolean withoutSession) {
        LiveBroadcastScreen broadcastManager = this.controller;
        // Starts from the versus XML, or an empty string when there is none, and appends each part
        // as an opening tag, a value and a closing tag.
        String params = broadcastManager.getController().buildVersusXml(full);
        if (params == null) {
            params = "";
        }
        if (((BroadcastSeatManager) broadcastManager.getInteractiveLayer()).enabled) {
            BroadcastSeatManager seatManager = (BroadcastSeatManager) broadcastManager.getInteractiveLayer();
            // In seat mode <co_muted> is true while transitioning or with the microphone muted,
            // and <co_fmuted> carries the transitioning flag. Example:
            // "<co_muted>false</co_muted><co_fmuted>false</co_fmuted>". onParticipantJoined reads
            // these same tags back.
            params = StringMathUtils.newBuilderPair(StringMathUtils.newBuilderPair(params, "<co_muted>")
                    .append(seatManager.transitioning
                    || ((AudioManager) seatManager.activity.getSystemService("audio")).isMicrophoneMute())
                    .append("</co_muted>").toString(), "<co_fmuted>").append(seatManager.transitioning).append("</co_fmuted>")
                    .toString();
            // <co_sid> is added only when allowed and the current user's entry has a room id.
            if (!withoutSession) {
                LiveRoom selfRoom = seatManager.session.layoutManager.findParticipant(AppSession.instance.currentUser.getUserId());
                Long sessionId;
                if (selfRoom != null && selfRoom.getRoomId() != null) {
                    sessionId = selfRoom.getRoomId();
                } else {
                    sessionId = null;
                }
                if (sessionId != null) {
                    params = StringMathUtils.newBuilderPair(params, "<co_sid>").append(sessionId.longValue()).append("</co_sid>").toString();
                }
            }
        }
        // Every result ends with <st_key> (HLS URL) and <st_node> (WebRTC URL); in WebRTC mode
        // <st_codec> with the selected codec goes between them.
        StringBuilder builder = StringMathUtils.newBuilderPair(params, "<st_key>");
        AppSession session = AppSession.instance;
        String withKey = builder.append(session.userProfile.getStreamConfig().getHlsUrl()).append("</st_key>").toString();
        return StringMathUtils.newBuilderPair(activity.webRtcMode
                        ? StringMathUtils.newBuilderPair(withKey, "<st_codec>").append(CodecPrefs.selectCodec()).append("</st_codec>").toString()
                        : withKey,
                "<st_node>").append(session.userProfile.getStreamConfig().getWebrtcUrl()).append("</st_node>").toString();
    }

    public final int computeAvailableHeight() {
        LiveVideoBroadcastActivity activity = this.activity;
        // Height of view 2131362843 minus 30 dp, plus the panel height while the keyboard shows,
        // plus the bottom panel's top layout when that panel is visible. Example: 2000 - 90 = 1910
        // with neither extra.
        int height = AppUtils.getViewSize(activity.findViewById(2131362843)).y - AppUtils.dpToPx(activity, 30);
        if (activity.isKeyboardVisible()) {
            height += activity.screen.panelHeight;
        }
        LiveBroadcastScreen broadcastManager = this.controller;
        BroadcastPanelHolder panelHolder = broadcastManager.getBottomPanelController();
        if (panelHolder != null && panelHolder.bottomLayout.getVisibility() == View.VISIBLE) {
            BroadcastPanelHolder currentHolder = broadcastManager.getBottomPanelController();
            View topLayout;
            int measuredHeight;
            if (currentHolder != null && (topLayout = currentHolder.topLayout) != null) {
                measuredHeight = topLayout.getMeasuredHeight();
            } else {
                measuredHeight = 0;
            }
            height += measuredHeight;
        }
        return height;
    }

    public final int computeTopOffset() {
        AppCompatActivity activity = this.activity;
        View header = activity.findViewById(2131363013);
        int[] location = new int[2];
        // The header's on-screen bottom plus 16 dp; a hosting user whose room has a metadata value
        // gets 5 dp more.
        header.getLocationOnScreen(location);
        int headerTop = location[1];
        int headerBottom = header.getMeasuredHeight() + headerTop;
        int top = AppUtils.dpToPx(activity, 16) + headerBottom;
        LiveBroadcastScreen broadcastManager = this.controller;
        if (broadcastManager.isHost()) {
            LiveRoom room = broadcastManager.room;
            if (room != null && room.getMetadata() != null && broadcastManager.room.getMetadata().getValue() != null) {
                return AppUtils.dpToPx(activity, 5) + top;
            }
        }
        return top;
    }
}
