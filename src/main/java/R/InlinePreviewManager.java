/*
 * Plays inline stream previews over tiles of the grid shown on the currently selected stream tab.
 * showOnVisibleItem looks for a tile with at least 90% of its height on screen and asks
 * showOverlayOn to inflate a player overlay there; showOverlayOn wraps the tile's LiveRoom in a
 * PlayerHolder and hands it to showOverlays, which releases all players, starts one through
 * StreamPlayerManager and posts a follow-up task six seconds later. lock guards the overlay
 * decision and the lastShownTime and lastItemId throttle, while controller.lock guards player
 * start-up. activity and controller are dereferenced without checks, so both must be set before an
 * overlay is shown.
 */
package R;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.RelativeLayout;

import app.deviceinfo.AppUtils;
import app.deviceinfo.UiUtils;
import app.deviceinfo.ViewHelper;

import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.model.LiveRoom;
import com.mobile.eris.model.MessageRecord;

import java.util.ArrayList;
import java.util.Iterator;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public final class InlinePreviewManager {
    /**
     * Created on the first getInstance call and shared afterwards.
     */
    public static InlinePreviewManager instance;
    public MainActivity activity;
    public final ArrayList<PlayerHolder> pendingList = new ArrayList();
    /**
     * Starts and releases the players; dismissOverlay does nothing while it is null.
     */
    public StreamPlayerManager controller;
    public final Object lock = new Object();
    /**
     * Read under lock by checkAndShow: 1 allows an attempt, any value above 1 blocks it, and 0 or
     * below does nothing.
     */
    public int pendingState;
    /**
     * Time of the last automatic overlay, used for the 300 ms throttle in showOverlayOn.
     */
    public long lastShownTime;
    /**
     * Reused by every isFullyVisible call rather than allocated per check.
     */
    public final Rect visibleRect = new Rect();
    public boolean running;
    /**
     * Host id of the last automatic overlay; an automatic trigger for the same host is refused
     * until dismissOverlay clears it.
     */
    public Long lastItemId;

    /**
     * Releases that host's players, clears lastItemId so the same host may be auto-shown again,
     * then removes its overlay view.
     */
    public final void dismissOverlay(Long itemId) {
        if (controller != null) {
            controller.releasePlayers(itemId);
            lastItemId = null;
            removeOverlay(itemId);
        }
    }

    // Removes the player overlay of the given host, or of every tile when hostId is null
    public static void removeOverlay(Long hostId) {
        if (getGridView() != null) {
            for (int i = 0; i < getGridView().getChildCount(); i++) {
                // Each grid child is cast to ViewGroup; the overlay found by id carries the host
                // id that showOverlayOn set as its tag.
                View layout = ((ViewGroup) getGridView().getChildAt(i)).findViewById(2131362716);
                if (layout != null && (hostId == null || hostId.equals((Long) layout.getTag()))) {
                    ((ViewGroup) layout.getParent()).removeView(layout);
                }
            }
        }
    }

    public final void showOverlays(ArrayList holders) {
        // Passing null releases every player before any new one starts, so only the given holders
        // remain playing.
        controller.releasePlayers(null);
        synchronized (controller.lock) {
            Iterator it = holders.iterator();
            while (it.hasNext()) {
                PlayerHolder holder = (PlayerHolder) it.next();
                VideoItemState videoItemState = new VideoItemState();
                StreamPlayerManager.fillPlayerInfo(holder, videoItemState);
                controller.startPlayer(videoItemState);
                // The main-looper Handler is created on first use and then reused.
                if (controller.handler == null) {
                    controller.handler = new Handler(Looper.getMainLooper());
                }
                // Six seconds after each start, a CanvasTarget with code 4 runs on the main thread
                // for that item state.
                controller.handler.postDelayed(
                        new CanvasTarget(controller, videoItemState, 4),
                        6000L);
            }
        }
    }

    public final boolean isFullyVisible(View target) {
        // Only height is compared; for example, a 200 px tall tile needs at least 180 px visible,
        // and width is ignored.
        target.getGlobalVisibleRect(visibleRect);
        double height = (double) (visibleRect.bottom - visibleRect.top);
        return height >= (double) target.getMeasuredHeight() * 0.9d;
    }

    public final void checkAndShow() {
        synchronized (lock) {
            if (pendingState > 1) {
                return;
            }

            if (pendingState == 1) {
                showOnVisibleItem();
            }
        }
    }

    public final boolean showOnVisibleItem() {
        // An overlay is already shown on a visible tile
        for (int i = 0; i < getGridView().getChildCount(); i++) {
            View visibleTile = getGridView().getChildAt(i).findViewById(2131362716);
            if (visibleTile != null && isFullyVisible(visibleTile)) {
                return true;
            }
        }
        boolean overlayShown = false;
        // Only when scrolled to the top with more than two children: one of the first two tiles is
        // picked at random, and the other is tried if it fails.
        if (getGridView().getFirstVisiblePosition() == 0 && getGridView().getChildCount() > 2) {
            int randomIndex = UiUtils.randomInRange(0, 1);
            View firstTile = getGridView().getChildAt(randomIndex);
            // With autoTrigger set, showOverlayOn returns true inside the 300 ms window, so the
            // search can end here without adding an overlay.
            if (isFullyVisible(firstTile) && showOverlayOn(firstTile, null, true, false)) {
                overlayShown = true;
            } else {
                View secondTile = getGridView().getChildAt(randomIndex == 0 ? 1 : 0);
                if (isFullyVisible(secondTile) && showOverlayOn(secondTile, null, true, false)) {
                    overlayShown = true;
                }
            }
        }
        if (!overlayShown) {
            // Second pass starts at a random index from randomInRange(2, 3) and takes the first
            // qualifying tile after it.
            for (int j = UiUtils.randomInRange(2, 3); j < getGridView().getChildCount(); j++) {
                View tile = getGridView().getChildAt(j);
                if (isFullyVisible(tile) && showOverlayOn(tile, null, true, false)) {
                    overlayShown = true;
                    break;
                }
            }
        }
        if (!overlayShown) {
            // Third pass takes any qualifying tile from the start of the grid.
            for (int k = 0; k < getGridView().getChildCount(); k++) {
                View tile = getGridView().getChildAt(k);
                if (isFullyVisible(tile) && showOverlayOn(tile, null, true, false)) {
                    overlayShown = true;
                    break;
                }
            }
        }
        if (!overlayShown) {
            for (int l = 0; l < getGridView().getChildCount(); l++) {
                View tile = getGridView().getChildAt(l);
                // Last pass sets alwaysShow, so a room without a cover URL can still qualify.
                if (isFullyVisible(tile) && showOverlayOn(tile, null, true, true)) {
                    return true;
                }
            }
        }
        return overlayShown;
    }

    /**
     * A manual trigger clears all overlays first and vibrates for 20 ms when the tile does not
     * qualify. A tile qualifies when it is tagged with an inactive LiveRoom and either a thread id
     * is given or the room is neither open nor has blocked the user (blockedMe). Unless alwaysShow is set, it also needs
     * a non-empty cover URL.
     */
    public final boolean showOverlayOn(View parentView, MessageRecord roomModel, boolean autoTrigger, boolean
            alwaysShow) {
        synchronized (lock) {
            if (!autoTrigger) {
                removeOverlay(null);
            } else if (System.currentTimeMillis() - lastShownTime < 300L) {
                // Automatic triggers in quick succession are ignored
                return true;
            }
            LiveRoom model = (LiveRoom) parentView.getTag(2131558543);
            Long threadId = roomModel == null ? null : roomModel.getThreadId();
            // For example, an inactive room with no thread id that is neither open nor visible
            // qualifies; if isOpen is true, the same room qualifies only with a thread id.
            boolean canShow = model != null
                    && !model.isActive()
                    && (threadId != null || !model.isOpen() && !model.isVisible());
            if (canShow && !alwaysShow) {
                canShow = AppUtils.isNotEmpty(model.getCoverUrl());
            }
            if (canShow) {
                if (autoTrigger) {
                    // Returning false for the same host makes showOnVisibleItem move on to another
                    // tile.
                    if (model.getHostId().equals(lastItemId)) {
                        return false;
                    }
                    lastShownTime = System.currentTimeMillis();
                    lastItemId = model.getHostId();
                    // Automatic triggers clear the other overlays only once a tile qualifies;
                    // manual ones already cleared them at entry.
                    removeOverlay(null);
                }
                RelativeLayout tileLayout = (RelativeLayout) parentView.findViewById(2131362468);
                // A previous overlay on this tile is removed so the tile never holds two.
                ViewGroup existing = (ViewGroup) tileLayout.findViewById(2131362716);
                if (existing != null) {
                    tileLayout.removeView(existing);
                }
                ViewGroup overlay;
                if (model.isModeOne()) {
                    overlay = (ViewGroup) activity.getViewFromLayout(2131558572, null);
                } else {
                    overlay = (ViewGroup) activity.getViewFromLayout(2131558571, null);
                }
                // Inserted at index 1 of the tile layout and sized to the whole tile; the host-id
                // tag lets removeOverlay match it.
                ViewHelper.addViewAt(1, overlay, tileLayout);
                overlay.getLayoutParams().width = parentView.getMeasuredWidth();
                overlay.getLayoutParams().height = parentView.getMeasuredHeight();
                overlay.setTag(model.getHostId());
                PlayerHolder holder = new PlayerHolder();
                holder.playerModel = model;
                holder.roomModel = roomModel;
                holder.container = parentView.findViewById(2131362101);
                ArrayList<PlayerHolder> overlays = new ArrayList();
                overlays.add(holder);
                GifImageView loadingView = (GifImageView) parentView.findViewById(2131363027);
                loadingView.setVisibility(View.VISIBLE);
                // The loading GIF takes a third of each tile dimension, so a 300 by 450 px tile
                // shows it at 100 by 150 px.
                loadingView.getLayoutParams().width = parentView.getMeasuredWidth() / 3;
                loadingView.getLayoutParams().height = parentView.getMeasuredHeight() / 3;
                loadingView.setImageDrawable(GifDrawable.createFromResource(activity.getResources(), 2131231043));
                showOverlays(overlays);
                return true;
            }
            if (!autoTrigger) {
                activity.vibrate(20);
            }
            return false;
        }
    }

    public static InlinePreviewManager getInstance() {
        if (instance == null) {
            instance = new InlinePreviewManager();
        }
        return instance;
    }

    public static GridView getGridView() {
        StreamTabController tabController = StreamTabController.INSTANCE;
        // Resolved again on each call from the pager's current page, so the result follows tab
        // switches; the item there is cast to StreamFragment.
        StreamFragment fragment = (StreamFragment) tabController.pagerAdapter.getItem(tabController.currentPage);
        return fragment.gridView;
    }
}
