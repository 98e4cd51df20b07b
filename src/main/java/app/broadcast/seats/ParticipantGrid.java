/*
 * Lays out the seat tiles of a live broadcast inside a FlexboxLayout and binds each tile to one
 * participant's video. initTiles wraps each child view once in an ItemViewHolder keyed by its
 * index. relayout then maps the sorted user ids onto those tiles, binds each tile's visuals and
 * video source, hides unused tiles and sizes the rest by how many are visible. The local camera
 * preview is a single view that attachStreamView moves between the main container, a tile and a
 * popup dialog. The popup shows one participant enlarged, and the tile maps plus stream moves are
 * guarded by lock.
 */
package app.broadcast.seats;

import app.broadcast.VideoRendererRegistry;
import app.call.RtcManager;
import app.call2.CallSession;
import app.call2.Channel;
import app.callback.ActionCallback;
import app.callback.ImageLoader;
import app.capture.ActionRunnable;
import app.capture.LiveGiftAnimator;
import app.capture.ViewTask;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.UiUtils;
import app.deviceinfo.ViewHelper;
import app.gifts.ActionDispatcher;
import R.LiveBroadcastScreen;
import R.LivePlayerController;
import R.LiveVideoLayoutManager;
import R.ListItemHolder;
import app.media2.ClickHandler;
import app.streaming.mux.TaskHandler;
import app.ui.DismissListener2;
import app.ui.GestureListener;
import app.ui4.AppSession;
import app.ui4.PrefsHolder;
import app.layout.Position;
import video.CameraSession;
import video.CaptureCallbacks;

import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.custom.CirclePulsator;
import com.mobile.eris.custom.CustomSurfaceViewRenderer;
import com.mobile.eris.custom.ViewDialog;
import com.mobile.eris.model.LiveRoom;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.PorterDuff;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;

import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.flexbox.FlexboxLayout;
import com.google.android.material.card.MaterialCardView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;

import net.midezo.yasea.SrsCameraView;
import net.midezo.yasea.SrsPublisher;

/**
 * Holders are reused across relayouts: the same ItemViewHolder is rebound to whichever user lands
 * on its position, so every per-user field on it must be reset or overwritten on each bind.
 */
public final class ParticipantGrid {
    public final BroadcastSeatManager presenter;
    public final boolean isBroadcaster;
    public final LiveVideoBroadcastActivity activity;
    public final LiveBroadcastScreen session;
    public final LiveVideoLayoutManager userManager;
    public final View rootView;
    public ViewDialog participantDialog;
    public LiveRoom spotlightUser;
    /**
     * Maps a user's host id to the tile showing that user; emptied and refilled by every relayout,
     * so a holder found here is valid only until the next relayout.
     */
    public final HashMap<Long, ItemViewHolder> tilesByUserId = new HashMap<>();
    /**
     * Raw map from Integer child index to ItemViewHolder, filled once per index by initTiles and
     * emptied only by release; relayout reads it for every child index, so initTiles must have run
     * first.
     */
    public final HashMap tilesByPosition = new HashMap();
    /**
     * Guards the tile maps and the moves of the camera preview; attachStreamView also synchronizes
     * on the instance itself, so it holds both monitors while it runs.
     */
    public final Object lock = new Object();
    /**
     * Shared click handler that resetTile installs on any tile root that has no click listener
     * yet.
     */
    public final DialogClickListener clickListener = new DialogClickListener(this, 0);
    public int gridCountA = 0;
    public int gridCountB = 0;
    /**
     * Combined pixel height of the laid-out rows, written by relayout; a positive value makes
     * relayout post a WindowRunnable after layout.
     */
    public int gridHeight = 0;

    /**
     * Host status, screen and layout manager are read once here, so whether this user is the
     * broadcaster stays fixed for the grid's lifetime.
     */
    public ParticipantGrid(BroadcastSeatManager presenter, LiveVideoBroadcastActivity activity, View rootView) {
        this.presenter = presenter;
        this.activity = activity;
        this.rootView = rootView;
        this.session = activity.screen;
        this.userManager = session.layoutManager;
        this.isBroadcaster = session.isHost();
    }

    /**
     * Installs a TaskHandler with code 10 as the model's menu helper before the menu is built. It
     * then hides five items by resource id in every case, and a sixth only when this user is the
     * broadcaster and the tile is their own.
     */
    public static PopupMenu createMenu(ParticipantGrid grid, ItemViewHolder vh) {
        ListItemHolder model = vh.model;
        LiveRoom p = model.profile;
        model.menuHelper = new TaskHandler(grid, 10, p, vh);

        PopupMenu menu = grid.userManager.showPopupMenu(model, vh.actionImage, true);

        // Menu.findItem returns null for an id the menu lacks, so each of these ids must exist in
        // the menu that showPopupMenu inflates.
        menu.getMenu().findItem(2131362646).setVisible(false);
        menu.getMenu().findItem(2131362637).setVisible(false);
        menu.getMenu().findItem(2131362647).setVisible(false);
        menu.getMenu().findItem(2131362639).setVisible(false);
        menu.getMenu().findItem(2131362649).setVisible(false);
        if (grid.isBroadcaster && grid.userManager.isSelf(p.getHostId())) {
            menu.getMenu().findItem(2131362636).setVisible(false);
        }
        return menu;
    }

    /**
     * Each bind creates a new ListItemHolder and clears vh.menu, so nothing from the tile's
     * previous occupant carries over. Click and touch listeners are replaced for the new LiveRoom.
     */
    public final void bindTile(ItemViewHolder vh, LiveRoom p) {
        ListItemHolder model = new ListItemHolder();
        model.profile = p;
        vh.model = model;
        vh.actionImage.setVisibility(View.VISIBLE);
        vh.menu = null;
        vh.actionImage.setOnClickListener(new ClickHandler(this, vh, 20));
        // Runs first because it decides whether the avatar-and-pulsator side or the video side of
        // the tile is visible.
        this.bindTileContent(vh, p);
        vh.titleView.setText(p.getCategory().getName());
        // The colour index comes from the tile position and wraps to 0 from 10 up; for example
        // position 12 takes colour 0. Positions 0 to 9 index the colour arrays directly, so both
        // arrays need at least ten entries.
        int idx = vh.position;
        if (idx >= 10) {
            idx = 0;
        }
        LiveVideoBroadcastActivity liveActivity = this.activity;
        int colorVal = liveActivity.getResources().getColor(LiveGiftAnimator.bubbleTextColors[idx]);
        vh.titleView.setTextColor(colorVal);
        vh.titleView.setVisibility(View.VISIBLE);
        vh.titleView.post(new ViewTask(vh, 17));
        vh.container.setVisibility(View.VISIBLE);

        // The overlay is shown only on the current user's own tile.
        if (this.userManager.isSelf(p.getHostId())) {
            vh.selectedOverlay.setVisibility(View.VISIBLE);
        } else {
            vh.selectedOverlay.setVisibility(View.GONE);
        }

        vh.moreButton.setVisibility(View.VISIBLE);
        vh.moreButton.setOnClickListener(new ItemClickListener(this, p, 0));
        vh.root.setOnTouchListener(new ViewTouchListener(this, vh));
        ((View)vh.titleView.getParent()).setOnClickListener(new ItemClickListener(this, p, 1));
        vh.container.setOnClickListener(new ItemClickListener(this, p, 2));
        if (idx >= 10) {
            idx = 0;
        }
        // The stroke colour is also saved under a view tag, so setHighlight can restore it after a
        // highlight is removed.
        int colorVal2 = liveActivity.getResources().getColor(LiveGiftAnimator.bubbleColorsEnd[idx]);
        var colorHex = colorVal2;
        MaterialCardView view = ((MaterialCardView) vh.root);
        view.setStrokeColor(colorVal2);
        view.setTag(2131362289, colorHex);
        // Drops the renderer or player left by the previous occupant before a new one is added.
        vh.leftContainer.removeAllViews();

        var videoMode = liveActivity.webRtcMode;

        // In WebRTC mode every tile gets a surface renderer, own tile included. Otherwise only
        // other users get a player view, and the own tile stays empty here so bindStream can move
        // the camera preview into it.
        if (videoMode) {
            CustomSurfaceViewRenderer renderer = new CustomSurfaceViewRenderer(this.activity);
            renderer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            ViewHelper.addViewQuietly(vh.leftContainer, renderer);
        } else if (!AppSession.instance.currentUser.getUserId().equals(p.getHostId())) {
            com.google.android.exoplayer2.ui.StyledPlayerView playerView = (com.google.android.exoplayer2.ui.StyledPlayerView) liveActivity.getViewFromLayout(Integer.valueOf(2131558698), null);
            playerView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            ViewHelper.addViewQuietly(vh.leftContainer, playerView);
        }

        // getChildAt returns null on an empty container, so in non-WebRTC mode the own tile's
        // preview becomes null. bindStream later reads this preview to attach the stream.
        p.setPreview(vh.leftContainer.getChildAt(0));
        model.itemView = p.getPreview();

        // Passes the stored autoPlay flag back in as the tint flag, so a tint set earlier by
        // toggleMicrophone survives a rebind. relayout puts the tile into tilesByUserId before
        // calling this, so the lookup inside succeeds.
        this.updateTileIcons(p, p.isAutoPlay());
        int likeCount = p.getLikeCount();
        // A zero count falls back to the category listener's value, or 0 when any link is null,
        // and is written back to the room. For example, a count of 0 with a listener value of 5
        // shows "5", and later binds read 5 directly.
        if (likeCount == 0) {
            int value = 0;
            if (p.getCategory() != null && p.getCategory().getListener() != null && p.getCategory().getListener().getValue() != null) {
                value = p.getCategory().getListener().getValue();
            }
            likeCount = value;
            p.setLikeCount(likeCount);
        }
        vh.subtitleView.setText(String.valueOf(likeCount));
    }

    /**
     * Open rooms show the avatar with a pulsator in the right container; other rooms show the
     * video container. The avatar loads asynchronously through an ActionCallback with code 13 kept
     * as the secondary image's tag, which resetTile later clears.
     */
    public final void bindTileContent(ItemViewHolder vh, LiveRoom p) {
        vh.primaryImage.setVisibility(View.GONE);
        vh.secondaryImage.setVisibility(View.GONE);
        if (p.isOpen()) {
            vh.pulsator.setVisibility(View.VISIBLE);
            vh.rightContainer.setVisibility(View.VISIBLE);
            vh.leftContainer.setVisibility(View.GONE);
            vh.primaryImage.clearColorFilter();
            vh.primaryImage.setPadding(0, 0, 0, 0);

            try {
                ActionCallback callback = new ActionCallback(this, vh, 13);
                vh.secondaryImage.setTag(callback);
                var taskHandler = TaskHandler.getInstance();
                MainActivity mainActivity = ((MainActivity) taskHandler.context);

                ((ImageLoader) mainActivity.appState.imageLoader).loadWithTransform(ImageLoader.buildUrl(p.getCategory(), "smallImage=true"), callback, new String[]{"loadAsBitmap"});
            } catch (Exception e2) {
                CrashReporter.instance.logError(e2, true);
            }

            // The pulsator animates only outside WebRTC mode. Both branches return early, so the
            // visibility lines below apply only to rooms that are not open.
            if (!this.activity.webRtcMode) {
                updatePulsator(p.getHostId(), vh.pulsator, true);
                return;
            }
            return;
        }
        vh.pulsator.setVisibility(View.GONE);
        vh.rightContainer.setVisibility(View.GONE);
        vh.leftContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Colours the pulsator first. With animate set it toggles: an idle pulsator starts and a
     * running one pauses, so two calls in a row with true leave it paused. With animate false it
     * stops.
     */
    public final void updatePulsator(Long uid, CirclePulsator p, boolean animate) {
        setPulsatorColor(p, uid);
        if (animate) {
            if (!p.isAnimating()) {
                p.start();
                return;
            } else {
                p.pause();
                return;
            }
        }
        p.stop();
    }

    /**
     * Moves the one camera preview into parent, and only when the view already has a parent
     * different from the target; a detached view, or one already in place, is left alone,
     * visibility included. New layout params are built for the target's type instead of keeping
     * the old parent's. The view goes in at index 0 so it sits beneath the container's other
     * children, and the stream settings are then refreshed from presenter.enabled.
     */
    public final synchronized void attachStreamView(ViewGroup parent, boolean visible) {
        synchronized (this.lock) {
            // Depends on findStreamView's search order across the activity, the grid root and the
            // popup dialog.
            View stream = (SrsCameraView) findStreamView();
            if (stream.getParent() != null && !parent.equals(stream.getParent())) {
                ((ViewGroup) stream.getParent()).removeView(stream);
                if (parent instanceof FrameLayout) {
                    stream.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                } else if (parent instanceof RelativeLayout) {
                    stream.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                } else {
                    stream.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                }

                ViewHelper.addViewAt(0, stream, parent);

                parent.setVisibility(View.VISIBLE);
                stream.setVisibility(visible ? View.VISIBLE : View.GONE);
                updateStreamConfig(this.presenter.enabled);
            }
        }
    }

    /**
     * Picks one of two sets of values from the user's stream config by role; both sets pass
     * previewPixels as the last argument.
     */
    public final void updateStreamConfig(boolean isSpeaker) {
        SrsPublisher publisher = activity.getController().publisher;
        var streamConfig = AppSession.instance.userProfile.getStreamConfig();
        if (isSpeaker) {
            publisher.setStreamConfig(streamConfig.getProfileLevel(), streamConfig.getProfileLevel(), streamConfig.getBufferSize(), streamConfig.getPreviewPixels());

        } else {
            publisher.setStreamConfig(streamConfig.getMaxBitrate(), streamConfig.getMinPixels(), streamConfig.getMaxPixels(), streamConfig.getPreviewPixels());
        }
    }

    /**
     * Clears the tile's left container, or the popup's container when isPopup is set, and puts the
     * user's video there. The user must already own a tile, even for the popup. Returns false when
     * there is no tile, or when the user is self in WebRTC mode with no registered camera session;
     * otherwise returns true.
     */
    public final boolean showUserStream(LiveRoom p, boolean isPopup) {
        ItemViewHolder vh = getTile(p.getHostId());
        if (vh == null) {
            return false;
        }

        ViewGroup container = isPopup ? (ViewGroup) this.participantDialog.contentView.findViewById(2131362305) : vh.leftContainer;
        container.removeAllViews();
        boolean isSelf = AppSession.instance.currentUser.getUserId().equals(p.getHostId());
        LiveVideoBroadcastActivity liveActivity = this.activity;
        boolean isVideoMode = liveActivity.webRtcMode;

        // Own stream outside WebRTC mode: the existing camera preview is moved, with no new view
        // created.
        if (isSelf && !isVideoMode) {
            attachStreamView(container, true);
            return true;
        }

        View previewView;

        if (isVideoMode) {
            previewView = new CustomSurfaceViewRenderer(this.activity);
            previewView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            previewView = (com.google.android.exoplayer2.ui.StyledPlayerView) liveActivity.getViewFromLayout(Integer.valueOf(2131558698), null);
            previewView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        }

        ViewHelper.addViewQuietly(container, previewView);
        // Other users: the new view becomes the render target of their player controller, which
        // must already exist.
        if (!isSelf) {
            LivePlayerController playerC = liveActivity.findSession(p.getHostId());
            playerC.setRenderView(previewView);
            return true;
        }

        // Branch for self-renderer assignment
        if (isVideoMode) {
            // Self in WebRTC mode: the session is looked up by host id, and only a CameraSession
            // gets the new renderer; with no session the method falls through and returns false.
            var videoCall = VideoRendererRegistry.getInstance();
            var renderer = (CustomSurfaceViewRenderer) previewView;
            var systemUserId = p.getHostId();
            var videoCallSession = (CaptureCallbacks) videoCall.viewersById.get(systemUserId);

            if (videoCallSession != null) {
                 ((CameraSession) videoCallSession).setRenderer(renderer);
                 return true;
            }
        }
        return false;
    }

    /**
     * Sets the icon from the recording flag. Tint and autoPlay are both set only when isMute and
     * recording are both true, and both are cleared otherwise. For example, when the host toggles
     * their own mic, isMute is false, so the icon is never tinted. An open menu also has its
     * switch item refreshed.
     */
    public final void updateTileIcons(LiveRoom p, boolean isMute) {
        ItemViewHolder vh = (ItemViewHolder) this.tilesByUserId.get(p.getHostId());
        if (vh == null) {
            return;
        }
        if (p.isRecording()) {
            vh.moreButton.setImageResource(2131231380);
        } else {
            vh.moreButton.setImageResource(2131231381);
        }
        if (isMute && p.isRecording()) {
            vh.moreButton.setColorFilter(ContextCompat.getColor(vh.moreButton.getContext(), 2131100699), PorterDuff.Mode.MULTIPLY);
            p.setAutoPlay(true);
        } else {
            vh.moreButton.clearColorFilter();
            p.setAutoPlay(false);
        }
        if (vh.menu != null) {
            this.userManager.updateSwitchItem(vh.menu, p);
        }
    }

    /**
     * Width is the root's measured width divided by colCount. Height comes from the menu
     * position's y when there are at most two tiles, and from the root width otherwise; it is
     * divided by rowCount and never falls below the width. At width 1080 with three tiles, tile 0
     * is 540 by 1080 and tiles 1 and 2 are 540 by 540.
     */
    public final void layoutTile(ArrayList tiles, int index, int colCount, int rowCount) {
        View tile = (View) tiles.get(index);
        int parentWidth = this.rootView.getMeasuredWidth();
        int parentHeight = tiles.size() <= 2 ? this.userManager.computeMenuPosition(0).y : parentWidth;
        int rawTileWidth = parentWidth / colCount;
        int rawTileHeight = parentHeight / rowCount;
        if (rawTileHeight < rawTileWidth) {
            rawTileHeight = rawTileWidth;
        }
        tile.getLayoutParams().width = rawTileWidth;
        tile.getLayoutParams().height = rawTileHeight;

        // With three tiles, the third wraps under the first, so it shifts right by one width and
        // up by one height; at width 1080 it moves 540 right and 540 up, under tile 1 and beside
        // the tall tile 0.
        if (tiles.size() == 3 && index == 2) {
            tile.setTranslationX(tile.getLayoutParams().width);
            tile.setTranslationY((float) (-tile.getLayoutParams().height));
        } else {
            tile.setTranslationX(0);
            tile.setTranslationY(0);
        }
        tile.setLayoutParams(tile.getLayoutParams());
        // Empty seats get an icon one sixth of the root width, for example 180 at 1080. Occupied
        // tiles get 60% of the tile width, for example 324 for a 540 tile.
        int iconSize = this.rootView.getMeasuredWidth() / 6;
        if ("USED".equals(tile.getTag())) {
            iconSize = Math.round(rawTileWidth * 0.6f);
        }
        ImageView iconView = (ImageView) tile.findViewById(2131362282);
        iconView.getLayoutParams().width = iconSize;
        iconView.getLayoutParams().height = iconSize;
        iconView.setLayoutParams(iconView.getLayoutParams());
    }

    /**
     * Returns host ids ordered by sort key. The host uses key -1, which comes ahead of any
     * non-negative key. A participant with no roomId is given the next key, which is stored on the
     * participant.
     */
    public final Collection sortedUsers() {
        TreeMap sortedMap = new TreeMap();
        sortedMap.put(-1L, session.room.getHostId());
        ArrayList participants = userManager.participants;
        if (participants != null && participants.size() > 0) {
            Iterator iter = participants.iterator();
            while(iter.hasNext()) {
                LiveRoom p = (LiveRoom) iter.next();
                if (p.getRoomId() == null) {
                    p.setRoomId(nextSortKey());
                }

                // On a duplicate key the later participant is filed under a fresh key in this map
                // only, without storing it. For example, A and B both at 3 with a maximum of 3: A
                // stays at 3 and B goes to 4, and B's slot is worked out again on every call.
                if (sortedMap.containsKey(p.getRoomId())) {
                    sortedMap.put(nextSortKey(), p.getHostId());
                } else {
                    sortedMap.put(p.getRoomId(), p.getHostId());
                }
            }
        }
        return sortedMap.values();
    }

    /**
     * Returns one more than the largest roomId among participants, or 1 when none has one. It
     * scans the whole list on each call and needs participants to be non-null, which sortedUsers
     * checks before calling it.
     */
    public final long nextSortKey() {
        long maxKey = 0;
        ArrayList participants = userManager.participants;
        Iterator iter = participants.iterator();
        while(iter.hasNext()) {
            LiveRoom p = (LiveRoom) iter.next();
            if (p != null && p.getRoomId() != null && maxKey < p.getRoomId()) {
                maxKey = p.getRoomId();
            }
        }
        return maxKey + 1;
    }

    public final ItemViewHolder getTile(Long uid) {
        return (ItemViewHolder) this.tilesByUserId.get(uid);
    }

    /**
     * Does nothing for a user without a tile; otherwise uses the same wrapped position index as
     * the tile's stroke colour.
     */
    public final void setPulsatorColor(CirclePulsator p, Long uid) {
        if (this.tilesByUserId.containsKey(uid)) {
            ItemViewHolder vh = (ItemViewHolder) this.tilesByUserId.get(uid);
            int idx = vh.position;
            if (idx >= 10) {
                idx = 0;
            }
            p.setColor(this.activity.getResources().getColor(LiveGiftAnimator.bubbleColorsEnd[idx]));
        }
    }

    /**
     * Looks in the activity first, then the grid root, then the popup's content, and returns null
     * when the preview is in none of them.
     */
    public final View findStreamView() {
        View stream = this.activity.findViewById(2131362849);
        if (stream == null && this.rootView != null) {
            stream = this.rootView.findViewById(2131362849);
        }
        if (stream == null && this.participantDialog != null && this.participantDialog.contentView != null) {
            return this.participantDialog.contentView.findViewById(2131362849);
        }
        return stream;
    }

    /**
     * On: a fixed highlight colour. Off: the colour bindTile saved in the tag, or 0 when the tile
     * was reset and has no saved colour.
     */
    public final void setHighlight(ItemViewHolder vh, boolean on) {
        if (vh != null) {
            var view = ((MaterialCardView) vh.root);
            if(on)
                view.setStrokeColor(this.activity.getResources().getColor(2131099863));
            else
                view.setStrokeColor(view.getTag(2131362289) != null ? (Integer) view.getTag(2131362289) : 0);
        }
    }

    /**
     * Builds holders only for indices not yet in tilesByPosition, so calling it again keeps
     * existing holders and wraps only new children; each new holder is reset, then relayout runs.
     * Every tile child must contain all the ids looked up below.
     */
    public final void initTiles() {
        synchronized (this.lock) {
            ViewGroup container = (FlexboxLayout) this.rootView.findViewById(2131363142);
            for (int i = 0; i < container.getChildCount(); i++) {
                if (!this.tilesByPosition.containsKey(i)) {
                    View child = container.getChildAt(i);
                    ImageView moreButton = (ImageView) child.findViewById(2131362281);
                    ImageView primaryImage = (ImageView) child.findViewById(2131362282);
                    ImageView secondaryImage = (ImageView) child.findViewById(2131362283);
                    ViewGroup leftContainer = (ViewGroup) child.findViewById(2131362288);
                    TextView titleView = (TextView) child.findViewById(2131362286);
                    ImageView actionImage = (ImageView) child.findViewById(2131362285);
                    ViewGroup tileContainer = (ViewGroup) child.findViewById(2131362280);
                    View selectedOverlay = child.findViewById(2131362279);
                    ViewGroup rightContainer = (ViewGroup) child.findViewById(2131362284);
                    TextView subtitleView = (TextView) child.findViewById(2131362278);
                    CirclePulsator pulsator = (CirclePulsator) child.findViewById(2131362287);
                    ItemViewHolder vh = new ItemViewHolder();
                    vh.position = i;
                    vh.primaryImage = primaryImage;
                    vh.titleView = titleView;
                    vh.container = tileContainer;
                    vh.selectedOverlay = selectedOverlay;
                    vh.actionImage = actionImage;
                    vh.pulsator = pulsator;
                    vh.root = child;
                    vh.moreButton = moreButton;
                    vh.secondaryImage = secondaryImage;
                    vh.leftContainer = leftContainer;
                    vh.rightContainer = rightContainer;
                    vh.subtitleView = subtitleView;
                    this.tilesByPosition.put(i, vh);
                    resetTile(vh);
                }
            }
            relayout();
        }
    }

    /**
     * Rebuilds the user-to-tile mapping from scratch. Tiles are walked in position order and each
     * takes the first user from sortedUsers() not yet placed, so the host always lands in tile 0
     * and the others follow in sort-key order. Any tile left untagged after this pass is hidden.
     * Every tile is reset first, so a tile a user leaves ends up empty; our own camera view goes
     * back to the main container first, as in removeUser, so bindStream finds it again.
     */
    public final void relayout() {
        synchronized (this.lock) {
            var container = (FlexboxLayout) this.rootView.findViewById(2131363142);
            Collection users = sortedUsers();
            // Outside WebRTC mode, the camera preview is pulled out of the grid into the main
            // container before the mapping is cleared. It stays visible only for the broadcaster.
            if (!this.activity.webRtcMode && this.rootView.findViewById(2131362849) != null) {
                attachStreamView((ViewGroup) this.activity.findViewById(2131363819), this.isBroadcaster);
            }
            this.tilesByUserId.clear();
            for (int p = 0; p < container.getChildCount(); p++) {
                ItemViewHolder vh = (ItemViewHolder) this.tilesByPosition.get(p);
                resetTile(vh);
                ((CirclePulsator) vh.root.findViewById(2131362287)).setPreserveOnDetachment(true);
                // Each tile scans the user list from its start, skipping ids already placed, so
                // the pass costs tiles times users.
                Iterator iter = users.iterator();
                while(iter.hasNext()) {
                    Long uid = (Long) iter.next();
                    if (this.tilesByUserId.containsKey(uid)) {
                        continue;
                    } else {
                        LiveRoom live;
                        if (uid.equals(session.room.getHostId())) {
                            live = session.room;
                        } else {
                            live = userManager.findParticipant(uid);
                        }
                        // Stored before bindTile because bindTile's icon update finds the tile
                        // through tilesByUserId.
                        this.tilesByUserId.put(uid, vh);
                        bindTile(vh, live);
                        // bindTile runs first since it creates the preview view that bindStream
                        // attaches the stream to.
                        bindStream(vh, live);
                        vh.root.setTag("USED");
                        vh.root.setVisibility(View.VISIBLE);
                        break;
                    }
                }
            }
            // Only tiles tagged USED in this pass stay visible; all the others are hidden.
            ArrayList visibleTiles = new ArrayList();
            for (int i = 0; i < container.getChildCount(); i++) {
                if ("USED".equals(container.getChildAt(i).getTag())) {
                    visibleTiles.add(container.getChildAt(i));
                } else {
                    container.getChildAt(i).setVisibility(View.GONE);
                }
                ((CirclePulsator) container.getChildAt(i).findViewById(2131362287)).setPreserveOnDetachment(false);
            }
            // Pads with empty seats up to presenter.seatCount, taking the children that follow the
            // used ones. This holds because users fill tiles in position order, so used tiles
            // always come first; each padded seat shows its placeholder icon.
            for (int c = visibleTiles.size(); c < this.presenter.seatCount; c++) {
                View tile = container.getChildAt(c);
                tile.setVisibility(View.VISIBLE);
                tile.findViewById(2131362282).setVisibility(View.VISIBLE);
                visibleTiles.add(container.getChildAt(c));
            }
            int count = visibleTiles.size();

            // Counts outside 1 to 9 change no sizes, and gridHeight keeps its previous value. At
            // width 1080 with five tiles, the top two are 540 by 540 and the bottom three are 360
            // wide and 540 tall, so gridHeight is 1080.
            switch (count) {
                case 1:
                case 2:
                    // With one or two tiles, height comes from the menu position's y divided by
                    // one, but never less than the tile width of half the root width.
                    layoutTile(visibleTiles, 0, 2, 1);
                    if (count > 1) {
                        layoutTile(visibleTiles, 1, 2, 1);
                    }
                    this.gridHeight = ((View) visibleTiles.get(0)).getLayoutParams().height;
                    break;
                case 3:
                    layoutTile(visibleTiles, 0, 2, 1);
                    layoutTile(visibleTiles, 1, 2, 2);
                    layoutTile(visibleTiles, 2, 2, 2);
                    this.gridHeight = ((View) visibleTiles.get(0)).getLayoutParams().height;
                    break;
                case 4:
                    layoutTile(visibleTiles, 0, 2, 2);
                    layoutTile(visibleTiles, 1, 2, 2);
                    layoutTile(visibleTiles, 2, 2, 2);
                    layoutTile(visibleTiles, 3, 2, 2);
                    this.gridHeight = ((View) visibleTiles.get(0)).getLayoutParams().height + ((View) visibleTiles.get(3)).getLayoutParams().height;
                    break;
                case 5:
                    layoutTile(visibleTiles, 0, 2, 2);
                    layoutTile(visibleTiles, 1, 2, 2);
                    layoutTile(visibleTiles, 2, 3, 2);
                    layoutTile(visibleTiles, 3, 3, 2);
                    layoutTile(visibleTiles, 4, 3, 2);
                    this.gridHeight = ((View) visibleTiles.get(0)).getLayoutParams().height + ((View) visibleTiles.get(4)).getLayoutParams().height;
                    break;
                case 6:
                    layoutTile(visibleTiles, 0, 3, 2);
                    layoutTile(visibleTiles, 1, 3, 2);
                    layoutTile(visibleTiles, 2, 3, 2);
                    layoutTile(visibleTiles, 3, 3, 2);
                    layoutTile(visibleTiles, 4, 3, 2);
                    layoutTile(visibleTiles, 5, 3, 2);
                    this.gridHeight = ((View) visibleTiles.get(0)).getLayoutParams().height + ((View) visibleTiles.get(5)).getLayoutParams().height;
                    break;
                case 7:
                    layoutTile(visibleTiles, 0, 3, 2);
                    layoutTile(visibleTiles, 1, 3, 2);
                    layoutTile(visibleTiles, 2, 3, 2);
                    layoutTile(visibleTiles, 3, 4, 2);
                    layoutTile(visibleTiles, 4, 4, 2);
                    layoutTile(visibleTiles, 5, 4, 2);
                    layoutTile(visibleTiles, 6, 4, 2);
                    this.gridHeight = ((View) visibleTiles.get(0)).getLayoutParams().height + ((View) visibleTiles.get(6)).getLayoutParams().height;
                    break;
                case 8:
                case 9:
                    // With eight tiles, a ninth child is shown to fill the 3 by 3 grid, so the
                    // container needs at least nine children. At width 1080 every cell is 360 by
                    // 360 and gridHeight is 1080.
                    if (count == 8) {
                        View extra = container.getChildAt(count);
                        extra.setVisibility(View.VISIBLE);
                        visibleTiles.add(extra);
                    }
                    layoutTile(visibleTiles, 0, 3, 3);
                    layoutTile(visibleTiles, 1, 3, 3);
                    layoutTile(visibleTiles, 2, 3, 3);
                    layoutTile(visibleTiles, 3, 3, 3);
                    layoutTile(visibleTiles, 4, 3, 3);
                    layoutTile(visibleTiles, 5, 3, 3);
                    layoutTile(visibleTiles, 6, 3, 3);
                    layoutTile(visibleTiles, 7, 3, 3);
                    layoutTile(visibleTiles, 8, 3, 3);
                    this.gridHeight = ((View) visibleTiles.get(0)).getLayoutParams().height + ((View) visibleTiles.get(3)).getLayoutParams().height + ((View) visibleTiles.get(8)).getLayoutParams().height;
                    break;
            }
            // Posted so the work runs after the new layout params have been applied.
            if (this.gridHeight > 0) {
                this.rootView.post(new WindowRunnable(this, 0));
            }
        }
    }

    /**
     * Does nothing for a user without a tile. If that user is the current user outside WebRTC
     * mode, the camera preview is moved out of the grid first so it is not left inside a tile that
     * is being reset.
     */
    public final void removeUser(Long uid) {
        if (!this.tilesByUserId.containsKey(uid)) {
            return;
        }
        LiveVideoBroadcastActivity liveActivity = this.activity;
        if (!liveActivity.webRtcMode && AppSession.instance.currentUser.getUserId().equals(uid) && this.rootView.findViewById(2131362849) != null) {
            attachStreamView((ViewGroup) liveActivity.findViewById(2131363819), this.isBroadcaster);
        }
        ItemViewHolder vh = (ItemViewHolder) this.tilesByUserId.get(uid);
        resetTile(vh);
        this.tilesByUserId.remove(uid);
        // relayout rebuilds the whole mapping, so the remaining users move up to fill the freed
        // position.
        relayout();
    }

    /**
     * Clears the USED tag, images, tags and listeners, shows the placeholder drawable with 18dp
     * padding, and shows only the right container. A root that already has a click listener keeps
     * it; any other gets the shared listener.
     */
    public final void resetTile(ItemViewHolder vh) {
        if (vh != null) {
            vh.root.setTag(null);
            vh.secondaryImage.setVisibility(View.GONE);
            vh.secondaryImage.setImageDrawable(null);
            vh.primaryImage.setImageDrawable(null);
            vh.secondaryImage.setImageBitmap(null);
            vh.primaryImage.setImageBitmap(null);
            vh.actionImage.setVisibility(View.GONE);
            vh.titleView.setVisibility(View.GONE);
            vh.container.setVisibility(View.GONE);
            vh.leftContainer.setVisibility(View.GONE);
            vh.moreButton.setVisibility(View.GONE);
            vh.primaryImage.setVisibility(View.GONE);
            vh.primaryImage.setTag(2131364290, null);
            vh.primaryImage.setImageDrawable(this.activity.getDrawable(2131231138));
            vh.secondaryImage.setTag(null);
            int padding = AppUtils.dpToPx(this.activity, 18);
            vh.primaryImage.setPadding(padding, padding, padding, padding);
            vh.rightContainer.setVisibility(View.VISIBLE);
            vh.pulsator.setVisibility(View.GONE);
            vh.root.setOnTouchListener(null);
            if (!vh.root.hasOnClickListeners()) {
                vh.root.setOnClickListener(this.clickListener);
            }
            // The saved stroke tag is removed too, so the setHighlight call below sets a stroke of
            // 0.
            var view = ((MaterialCardView) vh.root);
            view.setStrokeColor(0);
            view.setTag(2131362289, null);
            this.setHighlight(vh, false);
        }
    }

    /**
     * Routes the user's video to the tile's preview. For a stage-0 room in WebRTC mode it also
     * creates an ActionDispatcher with code 25 and attaches it as the stats dispatcher. The stage
     * is read before p.promoteStage() runs at the end.
     */
    public final void bindStream(ItemViewHolder vh, LiveRoom p) {
        boolean isSelf = AppSession.instance.currentUser.getUserId().equals(p.getHostId());
        ActionDispatcher action = null;
        if (p.getStage() == 0 && this.activity.webRtcMode) {
            var room = (Long) p.getHostId();
            action = new ActionDispatcher(this.presenter, room, 25);
        }
        LiveVideoBroadcastActivity liveActivity = this.activity;
        if (!isSelf) {
            LivePlayerController playerC = liveActivity.findSession(p.getHostId());
            // An existing player controller is pointed at the tile's new preview; without one, a
            // session is started for this room.
            if (playerC != null) {
                playerC.setRenderView(p.getPreview());
                if (action != null) {
                    var ch = (Channel) VideoRendererRegistry.getInstance().renderersById.get(p.getHostId());
                    if (ch != null) ((CallSession) ch).peer.statsTimer.dispatcher = action;
                }
            } else {
                liveActivity.startSession(p, action);
            }

            if (liveActivity.webRtcMode) {
                ((CustomSurfaceViewRenderer) p.getPreview()).setCropRatio(null, 0.0F);
            } else {
                setPulsatorColor(vh.pulsator, p.getHostId());
            }
        } else {
            // Own stream: in WebRTC mode the current camera session renders into the tile and the
            // saved crop level is applied to the beauty manager; otherwise the camera preview
            // itself is moved into the tile.
            if (liveActivity.webRtcMode) {
                var videoCall = VideoRendererRegistry.getInstance().getCurrentViewer();
                if (videoCall != null) {
                    var renderer = (CustomSurfaceViewRenderer) p.getPreview();
                    var broadcast = (CameraSession) videoCall;
                    broadcast.setRenderer(renderer);

                    var beautyManager = this.session.getBeautyManager();
                    var profile = PrefsHolder.getInstance().beautyParams.getCropLevel();
                    beautyManager.setCropRatio2(profile);

                    if (action != null) {
                        broadcast.streamHolder.statsTimer.dispatcher = action;
                    }
                }
            } else {
                attachStreamView(vh.leftContainer, true);
            }

            if (p.getStage() == 0) {
                // A non-broadcaster at stage 0 gets the mic button state, pulsator and tooltip,
                // and the flag that blocks toggleMicrophone for self is cleared. Errors are logged
                // and the mic pulse still starts; the broadcaster instead has its own user state
                // applied.
                if (!this.isBroadcaster) {
                    LiveVideoBroadcastActivity act = this.presenter.activity;
                    try {
                        ImageView btn = (ImageView) act.findViewById(2131362678);
                        btn.setImageDrawable(act.getDrawable(2131231381));
                        CirclePulsator p2 = (CirclePulsator) act.findViewById(2131362680);
                        p2.setVisibility(View.VISIBLE);
                        this.presenter.positionPulsator();
                        p2.requestLayout();
                        act.findViewById(2131362124).addOnLayoutChangeListener(this.presenter.layoutChangeListener);
                        btn.setBackgroundDrawable(act.getDrawable(2131231705));
                        UiUtils.showDialog(btn, AppUtils.getString(2131951872), Position.TOP, 4000, 2132018011);
                        this.presenter.transitioning = false;
                    } catch (Exception e) {
                        CrashReporter.instance.logError(e, true);
                    }
                    this.presenter.toggleMicPulse(true);
                } else {
                    this.presenter.applyUserState(AppSession.instance.currentUser.getUserId(), true);
                }
            }
        }
        p.promoteStage();
    }

    /**
     * Does nothing until the anchor has been measured. Width is 84% of the seats layout width, for
     * example 840 for 1000, and height is computed by a helper from the anchor's height, its width
     * and that target width.
     */
    public final void sizeDialog(View dialog) {
        if (dialog.getMeasuredWidth() > 0) {
            WindowManager.LayoutParams lp = this.participantDialog.getWindow().getAttributes();
            lp.width = Math.round(this.presenter.seatsLayout.getMeasuredWidth() * 0.84f);
            lp.height = androidx.constraintlayout.motion.widget.a_2.a(dialog.getMeasuredHeight(), dialog.getMeasuredWidth(), lp.width);
            lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            this.participantDialog.getWindow().setAttributes(lp);
        }
    }

    /**
     * Ignores open rooms and a finishing activity. The dialog and its listeners are created once
     * and reused.
     */
    public final void showUserMenu(LiveRoom p, View anchor) {
        Activity activity = this.activity;
        try {
            if (p.isOpen() || activity.isFinishing()) {
                return;
            }
            if (this.participantDialog == null) {
                this.participantDialog = new ViewDialog(activity, 2132017571);
                View contentView = activity.getLayoutInflater().inflate(2131558517, null);
                ImageView close = contentView.findViewById(2131362304);
                close.setOnClickListener(new DialogClickListener(this, 1));

                this.participantDialog.setContentView(contentView);
                this.participantDialog.setOnDismissListener(new DismissListener2(this, 8));
                contentView.post(new WindowRunnable(this, 1));
                contentView.post(new ActionRunnable(this, contentView, 5));

                var detector = new GestureDetector(activity, new GestureListener(this, 2));
                contentView.setOnTouchListener(new DragTouchListener(this, detector));

                WindowManager.LayoutParams lp = this.participantDialog.getWindow().getAttributes();
                lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                this.participantDialog.getWindow().setAttributes(lp);
            }

            sizeDialog(anchor);

            // When the dialog is already showing, the previous spotlight's stream goes back to its
            // tile before the new one is moved in.
            if (this.participantDialog.isShowing()) {
                showUserStream(this.spotlightUser, false);
            }

            // The dialog is shown, and spotlightUser updated, only when the new stream could be
            // attached.
            if (!showUserStream(p, true)) {
                return;
            }
            this.spotlightUser = p;
            this.participantDialog.show();
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * A non-broadcaster may toggle only their own mic, and never while the presenter is
     * transitioning. Otherwise the recording flag flips, is sent through the presenter and
     * refreshes the icons. The icon is tinted only when the broadcaster toggles someone other than
     * the room host. Returns false on a refusal or an exception, and true otherwise.
     */
    public final boolean toggleMicrophone(LiveRoom p) {
        boolean isSelf;
        try {
            isSelf = AppSession.instance.currentUser.getUserId().equals(p.getHostId());
            if (!this.isBroadcaster && !isSelf) {
                this.activity.showMsg(AppUtils.getString(2131951869));
                return false;
            }
            BroadcastSeatManager presenter = this.presenter;
            if (isSelf && presenter.transitioning) {
                this.activity.showMsg(AppUtils.getString(2131951868));
                return false;
            }

            boolean isBroadcastTarget = this.isBroadcaster && !p.getHostId().equals(this.session.room.getHostId());
            p.setRecording(!p.isRecording());
            presenter.sendMuteState(p, p.isRecording(), isBroadcastTarget);
            updateTileIcons(p, isBroadcastTarget);
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
            return false;
        }
        return true;
    }

    /**
     * Clears both tile maps, so initTiles must run again before any relayout, and dismisses the
     * popup. A failure in this first part is logged and ends the release.
     */
    public final void release() {
        LiveVideoBroadcastActivity liveActivity = this.activity;
        boolean isVideoMode;
        try {
            this.tilesByUserId.clear();
            this.tilesByPosition.clear();
            Dialog dialog = this.participantDialog;
            if (dialog != null && dialog.isShowing()) {
                this.participantDialog.dismiss();
            }
            isVideoMode = liveActivity.webRtcMode;
        } catch (Exception e2) {
            CrashReporter.instance.logError(e2, true);
            return;
        }
        boolean isBroadcaster = this.isBroadcaster;
        try {
            // A WebRTC broadcaster's camera session goes back to its own surface renderer and gets
            // the speaker state again. Outside WebRTC mode, the camera preview returns to the main
            // container if it is still inside the grid.
            if (isVideoMode) {
                if (isBroadcaster) {
                    CaptureCallbacks viewer = VideoRendererRegistry.getInstance().getCurrentViewer();
                    if (viewer != null) {
                        CustomSurfaceViewRenderer renderer = ((CameraSession) viewer).viewHolder.surfaceRenderer;
                        CameraSession camera = (CameraSession) viewer;
                        camera.setRenderer(renderer);
                        RtcManager.getInstance().applySpeakerState(camera.streamHolder.peerConnection);
                    }
                }
            } else if (this.rootView.findViewById(2131362849) != null) {
                attachStreamView((ViewGroup) liveActivity.findViewById(2131363819), isBroadcaster);
            }
            // A viewer's host player is pointed back at the main player view when a controller
            // exists.
            if (!isBroadcaster) {
                LivePlayerController controller = liveActivity.findSession(this.session.room.getHostId());
                if (controller != null) {
                    controller.setRenderView(liveActivity.findViewById(2131362715));
                    return;
                }
            }
            return;
        } catch (Exception e3) {
            CrashReporter.instance.logError(e3, true);
        }
    }
}
