/*
 * Manages a small, draggable video preview laid over the main activity during a live broadcast.
 * Two static helpers work on previewView's RelativeLayout params: one checks whether the view sits
 * within 15 px of a Rect stored as its tag, and the other moves it under a touch while keeping it
 * inside the parent. getOrCreatePlayerView keeps one player view at index 0 of the smallVideoOldUI
 * card. hidePreview hides the preview container, hands rendering back to a seat tile or the main
 * container when asked, removes that player view and hides the thumbnail. mainActivity and
 * liveActivity must be set first.
 */
package R;

import android.graphics.Rect;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.mobile.eris.R;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.custom.CustomSurfaceViewRenderer;
import com.mobile.eris.model.Order;

import app.streaming.mux.TaskHandler;
import app.broadcast.seats.BroadcastSeatManager;
import app.broadcast.seats.ItemViewHolder;
import app.broadcast.seats.StreamSession;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.ViewHelper;

public final class PreviewOverlay {

    public MainActivity mainActivity;
    public LiveVideoBroadcastActivity liveActivity;

    /**
     * Space kept free at the parent's right edge when clamping horizontally.
     */
    public int rightMargin;
    public View previewView;
    public int parentWidth;
    public int parentHeight;
    /**
     * Offset from the view's top-left to the touch point, subtracted so the view keeps its grip
     * position while dragged.
     */
    public int dragOffsetX;
    public int dragOffsetY;

    /**
     * Compares the tag's right and bottom with width and height, not with edges. With tag (10, 20,
     * 300, 200), margins 12 and 25 and size 305×190, the differences are 2, 5, 5 and 10, all under
     * 15, so it returns true. Any difference of 15 or more returns false.
     */
    public static boolean isAtTagPosition(PreviewOverlay owner) {
        if (owner.previewView == null || owner.previewView.getTag() == null) {
            return false;
        }
        if (!(owner.previewView.getTag() instanceof Rect)) {
            return false;
        }

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) owner.previewView.getLayoutParams();
        Rect target = (Rect) owner.previewView.getTag();
        int aligned = 0;

        if (Math.abs(params.leftMargin - target.left) < 15) aligned++;
        if (Math.abs(params.topMargin - target.top) < 15) aligned++;
        if (Math.abs(params.width - target.right) < 15) aligned++;
        if (Math.abs(params.height - target.bottom) < 15) aligned++;

        // All four must match, and aligned cannot exceed 4.
        if (aligned >= 4) return true;
        return false;
    }

    public static void clampMargins(PreviewOverlay owner, int touchX, int touchY) {
        if (owner.previewView == null) {
            return;
        }

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) owner.previewView.getLayoutParams();
        // With touch (500, 40), drag offset (50, 60), parent width 720, view width 300 and
        // rightMargin 20, left 450 is capped to 720-300-20 = 400 and top -20 is raised to 0.
        params.leftMargin = touchX - owner.dragOffsetX;
        params.topMargin = touchY - owner.dragOffsetY;

        if (params.leftMargin < 0) {
            params.leftMargin = 0;
        }

        if (params.leftMargin > owner.parentWidth - params.width - owner.rightMargin) {
            params.leftMargin = owner.parentWidth - params.width - owner.rightMargin;
        }

        if (params.topMargin < 0) {
            params.topMargin = 0;
        }

        // Upper bounds are applied after lower ones, so a view wider or taller than the parent
        // ends up with a negative margin.
        if (params.topMargin > owner.parentHeight - params.height) {
            params.topMargin = owner.parentHeight - params.height;
        }

        // Setting the params again makes the next layout pass use the new margins.
        owner.previewView.setLayoutParams(params);
    }

    /**
     * Returns child 0 of the card if it is already a player view. Otherwise creates a
     * CustomSurfaceViewRenderer in WebRTC mode (webRtcMode), or a StyledPlayerView from a
     * layout. New views start GONE at index 0, so the next call finds them.
     */
    public final View getOrCreatePlayerView() {
        MainActivity activity = this.mainActivity;
        CardView playerContainer = activity.findViewById(R.id.smallVideoOldUI);
        if (!(playerContainer.getChildAt(0) instanceof StyledPlayerView)
                && !(playerContainer.getChildAt(0) instanceof CustomSurfaceViewRenderer)) {
            if (this.liveActivity.webRtcMode) {
                CustomSurfaceViewRenderer renderer = new CustomSurfaceViewRenderer(activity);
                renderer.setLayoutParams(new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT));
                renderer.setVisibility(View.GONE);
                ViewHelper.addViewAt(0, renderer, playerContainer);
                return renderer;
            }
            // The cast needs the inflated root to be a StyledPlayerView; otherwise it throws
            // ClassCastException, which callers log.
            StyledPlayerView playerView = (StyledPlayerView)
                    activity.getViewFromLayout(R.layout.purchase_gift_bottomsheet_item, null);
            playerView.setLayoutParams(new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT));
            playerView.setVisibility(View.GONE);
            ViewHelper.addViewAt(0, playerView, playerContainer);
            return playerView;
        }
        return playerContainer.getChildAt(0);
    }

    public final void hidePreview(boolean restoreMainView) {
        MainActivity activity = this.mainActivity;
        LiveVideoBroadcastActivity live = this.liveActivity;
        try {
            RelativeLayout previewContainer = activity.findViewById(R.id.smallVideoOldUIContainer);
            // Returns unless the container is VISIBLE, so a second call returns at once.
            if (previewContainer.getVisibility() != View.VISIBLE) {
                return;
            }

            // Read before hiding; the host path skips the whole player-view handover.
            boolean isHost = live.screen.isHost();
            previewContainer.setVisibility(View.GONE);
            TextView muteLabel = activity.findViewById(R.id.tvStatusMessage);
            LivePlayerController activeController = null;
            // Only the first session's controller is used.
            if (live.sessions.size() > 0) {
                activeController = (LivePlayerController) live.sessions.get(0);
            }

            if (isHost) {
                muteLabel.setVisibility(View.GONE);
            } else {
                // The default render target is the small video container, replaced by the seat
                // tile's first child when the interactive layer is enabled and has a tile for the
                // slot's position.
                View targetView = live.findViewById(R.id.smallVideoContainer);
                View playerView = getOrCreatePlayerView();
                muteLabel.setVisibility(View.GONE);
                if (restoreMainView && activeController != null && activeController.currentSlot != null) {
                    if (((BroadcastSeatManager) live.screen.getInteractiveLayer()).enabled) {
                        StreamSession session = live.screen.getInteractiveLayer();
                        ItemViewHolder holder = ((BroadcastSeatManager) session)
                                .seatRenderer.getTile(activeController.currentSlot.position);
                        View resolved = null;
                        if (holder != null) {
                            resolved = holder.leftContainer.getChildAt(0);
                        }
                        if (resolved != null) {
                            targetView = resolved;
                        }
                    }

                    // In ExoPlayer mode the preview view drops its player before the controller
                    // renders into the target; in WebRTC mode the view is a renderer and is not
                    // cast.
                    if (!live.webRtcMode) {
                        ((StyledPlayerView) playerView).setPlayer(null);
                    }
                    activeController.setRenderView(targetView);
                }

                // The player view is removed from the card, so the next getOrCreatePlayerView
                // builds a new one.
                if (playerView != null) {
                    playerView.setVisibility(View.GONE);
                    ((CardView) activity.findViewById(R.id.smallVideoOldUI)).removeView(playerView);
                }
            }

            // Returns to the broadcast activity for hosts, or for viewers whose active controller
            // has a slot; otherwise only the preview is hidden.
            if (restoreMainView && (isHost || (activeController != null && activeController.currentSlot != null))) {
                TaskHandler.getInstance().openActivity(live, LiveVideoBroadcastActivity.class);
                live.findViewById(R.id.layoutPotrate).setVisibility(View.VISIBLE);
                if (!isHost && live.screen.chatSession.isMobileAppMode()) {
                    live.findViewById(R.id.smallVideoContainer).setVisibility(View.GONE);
                }
            }

            // With force false this only hides the thumbnail image.
            updateThumbnail(false, false);
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    public final void updateThumbnail(boolean force, boolean mobileMode) {
        MainActivity activity = this.mainActivity;
        LiveVideoBroadcastActivity live = this.liveActivity;
        try {
            ImageView preview = activity.findViewById(R.id.liveActivityImg);
            preview.setVisibility(View.GONE);
            // Hiding comes first, so an unforced call always leaves the image GONE.
            if (!force) {
                return;
            }

            if (mobileMode || live.screen.chatSession.isMobileAppMode()) {
                Order source = live.screen.chatSession.getCurrentOrder();
                // The tag follows only the session's mode: with mobileMode true but the session
                // not in mobile app mode, it is smallImage=true.
                String loadTag = live.screen.chatSession.isMobileAppMode()
                        ? "mobileApp=true"
                        : "smallImage=true";
                ((app.storage.ImageLoader) MainActivity.appState.imageLoader).loadImage(source, loadTag, preview, "loadAsBitmap");
                preview.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }
}
