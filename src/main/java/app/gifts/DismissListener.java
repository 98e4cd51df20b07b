/*
 * Cleans up after the gift dialog closes. It stops GIF or ZIP playback, shows the screen's gift
 * view again unless a send is in progress, and clears the panel's dialog flag. It then lets the
 * waiting overlay or gift queue continue. A TrialDialog queue is worked off one gift at a time,
 * because each dismissal either sends the next queued gift or, when the queue is empty, clears the
 * gift container.
 */
package app.gifts;

import app.ui4.LottieLoader;
import app.media2.AudioPlayer;

import R.GameCallbacks;
import R.RecordingOverlay;
import R.TrialDialog;

import android.content.DialogInterface;
import android.view.View;
import android.widget.RelativeLayout;

import com.mobile.eris.R;

public final class DismissListener implements DialogInterface.OnDismissListener {
    public final String path;
    public final GameCallbacks callback;
    public final GiftPanel outer;
    public final boolean flag;

    public DismissListener(GiftPanel gifpanel, String s, GameCallbacks gift, boolean res) {
        this.outer = gifpanel;
        this.path = s;
        this.callback = gift;
        this.flag = res;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // path must be non-null here; only .gif and .zip gifts need the data helper stopped.
        if (path.endsWith(".gif") || path.endsWith(".zip")) {
            outer.getOrCreateDataHelper().stopAll();
        }

        // The video gift view is preferred over the chat gift view, matching the order used when
        // it was hidden.
        if (!outer.isSending) {
            if (outer.liveBroadcast != null) {
                outer.activity.findViewById(R.id.viewvideogift).setVisibility(View.VISIBLE);
            } else if (outer.chatHolder != null) {
                outer.activity.findViewById(R.id.viewchatgift).setVisibility(View.VISIBLE);
            }
        }

        // Reset on every dismissal, before the callback below may start the next queued gift.
        outer.isShowingDialog = false;
        GameCallbacks caller = callback;
        if (caller != null) {
            // For kind 0, and for an empty queue otherwise, the video gift container is emptied
            // and set INVISIBLE; this runs after the VISIBLE restore above, so it decides the
            // final visibility.
            switch (caller.kind) {
                case 0:
                    RecordingOverlay host = (RecordingOverlay) caller.owner;
                    RelativeLayout rl = (RelativeLayout) host.activity.screen.activity.findViewById(R.id.viewvideogift);
                    rl.removeAllViews();
                    rl.setVisibility(View.INVISIBLE);
                    host.activity.screen.updateOverlay("gift", true);
                    break;
                default:
                    TrialDialog host2 = (TrialDialog) caller.owner;
                    if (host2.giftQueue.size() <= 0) {
                        RelativeLayout rl2 = (RelativeLayout) host2.activity.screen.activity.findViewById(R.id.viewvideogift);
                        rl2.removeAllViews();
                        rl2.setVisibility(View.INVISIBLE);
                        host2.activity.screen.updateOverlay("gift", true);
                    } else {
                        TrialDialog.sendNextGift(host2);
                    }
                    break;
            }
        }

        // The broadcast's player is released only when the creator asked for it and a broadcast is
        // attached.
        if (flag && outer.liveBroadcast != null) {
            AudioPlayer player = outer.liveBroadcast.getPrefs();
            outer.liveBroadcast.getPrefs();
            player.release(-1);
        }

        LottieLoader lottieLoader = LottieLoader.instance;
        // Looping animations are always cancelled last, whatever path ran above.
        lottieLoader.cancelAnimations(null);
    }
}
