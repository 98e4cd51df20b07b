/*
 * Runnable for layout work on a live broadcast screen, chosen by mode. Mode 0 spins the emoticon
 * button through one full turn. Any other mode moves the current broadcast into a small preview
 * card placed at the bottom right of the overlay's parent area. It then either shows the no-video
 * text for the host, or moves the first session's rendering from the main player and seat tile
 * into the preview view. Finally it updates the thumbnail, switches to MainActivity and shows the
 * card container. Exceptions in either mode are logged.
 */
package R;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import app.streaming.mux.TaskHandler;
import app.dialog.TouchDispatcher;
import app.broadcast.seats.BroadcastSeatManager;
import app.broadcast.seats.ItemViewHolder;
import app.broadcast.seats.StreamSession;
import app.deviceinfo.CrashReporter;

import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.mobile.eris.R;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.activity.MainActivity;

import java.util.ArrayList;

public final class LayoutUpdateRunnable implements Runnable {
    public final int mode;
    public final LiveBroadcastScreen screen;


    public LayoutUpdateRunnable(LiveBroadcastScreen liveBroadcastScreen, int i) {
        this.mode = i;
        this.screen = liveBroadcastScreen;
    }

    @Override
    public final void run() {
        int i = this.mode;
        LiveBroadcastScreen liveBroadcastScreen = this.screen;
        switch (i) {
            case 0:
                try {
                    // Pivot type 1 is relative to the view itself, so 0.5, 0.5 spins about its
                    // centre; with repeat count 0 the 500 ms linear turn runs once.
                    Animation rotateAnimation = new RotateAnimation(0.0f, 360.0f, 1, 0.5f, 1, 0.5f);
                    rotateAnimation.setInterpolator(new LinearInterpolator());
                    rotateAnimation.setRepeatCount(0);
                    rotateAnimation.setDuration(500);
                    liveBroadcastScreen.emoticonButton.startAnimation(rotateAnimation);
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }
            default:
                PreviewOverlay previewOverlay = liveBroadcastScreen.previewOverlay;
                int parentWidth = previewOverlay.parentWidth;
                AppCompatActivity appCompatActivity = previewOverlay.mainActivity;
                LiveVideoBroadcastActivity liveVideoBroadcastActivity = previewOverlay.liveActivity;
                try {
                    ArrayList arrayList = liveVideoBroadcastActivity.sessions;
                    LivePlayerController liveItem = arrayList.size() > 0 ? (LivePlayerController) arrayList.get(0) : null;
                    boolean isHost = liveVideoBroadcastActivity.screen.isHost();
                    RelativeLayout relativeLayout = null;
                    // The preview card is laid out only when the first live item has a current slot, or
                    // when the user is host. Otherwise only the activity switch below happens.
                    if ((liveItem != null && liveItem.currentSlot != null) || isHost) {
                        relativeLayout = (RelativeLayout) appCompatActivity.findViewById(R.id.smallVideoOldUIContainer);
                        CardView cardView = (CardView) appCompatActivity.findViewById(R.id.smallVideoOldUI);
                        View orCreatePlayerView = previewOverlay.getOrCreatePlayerView();
                        TextView textView = (TextView) appCompatActivity.findViewById(R.id.txtPreviewNoVideo);
                        // The card is a third of the parent width with a 2:3 width-to-height
                        // ratio; for example, parentWidth 900 gives 300 by 450.
                        int cardWidth = parentWidth / 3;
                        int cardHeight = (int) Math.round(cardWidth * 1.5d);
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) cardView.getLayoutParams();
                        // The card's bottom meets the parent's bottom, and its right edge sits
                        // rightMargin in from the parent's right. For example, parentHeight 1600
                        // gives topMargin 1150, and rightMargin 20 gives leftMargin 580.
                        layoutParams.topMargin = previewOverlay.parentHeight - cardHeight;
                        layoutParams.leftMargin = (parentWidth - cardWidth) - previewOverlay.rightMargin;
                        layoutParams.width = cardWidth;
                        layoutParams.height = cardHeight;
                        cardView.setLayoutParams(layoutParams);
                        cardView.setOnTouchListener(new TouchDispatcher(previewOverlay, 7));
                        // The host sees the no-video text and no player view; a viewer gets the
                        // player view shown and the text hidden.
                        if (isHost) {
                            textView.setVisibility(View.VISIBLE);
                            if (orCreatePlayerView != null) {
                                orCreatePlayerView.setVisibility(View.GONE);
                            }
                        } else {
                            if (orCreatePlayerView != null) {
                                orCreatePlayerView.setVisibility(View.VISIBLE);
                            }
                            // Unless the activity is destroyed, the stream is detached from the
                            // main player, and from the seat tile's player when the seat layer is
                            // enabled, before the preview view becomes the render target.
                            if (!liveVideoBroadcastActivity.destroyed) {
                                ((StyledPlayerView) liveVideoBroadcastActivity.findViewById(R.id.vBroadcastVideo)).setPlayer(null);
                                if (((BroadcastSeatManager) liveVideoBroadcastActivity.screen.getInteractiveLayer()).enabled) {
                                    StreamSession interactiveLayer = liveVideoBroadcastActivity.screen.getInteractiveLayer();
                                    // Not being host here means the first condition held, so
                                    // liveItem and its current slot are non-null.
                                    Long l = liveItem.currentSlot.position;
                                    ItemViewHolder findHolder = ((BroadcastSeatManager) interactiveLayer).seatRenderer.getTile(l);
                                    // The tile's player view is taken as the first child of its
                                    // left container; a missing tile or an empty container is
                                    // skipped.
                                    View childAt = findHolder != null ? findHolder.leftContainer.getChildAt(0) : null;
                                    if (childAt != null) {
                                        ((StyledPlayerView) childAt).setPlayer(null);
                                    }
                                }
                            }
                            // This runs even when the activity is destroyed, since only the
                            // detaching steps are guarded.
                            liveItem.setRenderView(orCreatePlayerView);
                            textView.setVisibility(View.GONE);
                        }
                        previewOverlay.updateThumbnail(true, isHost);
                    }
                    // The MainActivity switch runs whether or not the card was laid out; the
                    // container is shown only when it was.
                    TaskHandler.getInstance().openActivity(liveVideoBroadcastActivity, MainActivity.class);
                    if (relativeLayout != null) {
                        relativeLayout.setVisibility(View.VISIBLE);
                        return;
                    }
                    return;
                } catch (Exception e2) {
                    CrashReporter.instance.logError(e2, true);
                    return;
                }
        }
    }
}
