/*
 * Routes one LoadCallback success to one of three screens chosen by mode: 0 for a battle overlay,
 * 1 for a reaction overlay and any other value for the next-match controller. owner and target are
 * untyped and each branch casts them to its own types, so whoever builds this must pass the pair
 * that mode expects. Failures are ignored in every mode.
 */
package R;

import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.ui4.LoadCallback;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.UiUtils;
import app.capture.LiveGiftAnimator;
import app.live.overlay.ReactionOverlay;
import com.mobile.eris.model.Member;
import app.layout.Position;

public final class MultiModeCallback implements LoadCallback {
    /**
     * Fixed at construction; it picks the branch in onSuccesfull.
     */
    public final int mode;

    public final Object owner;
    /**
     * Mode 0 takes the parent ViewGroup, mode 1 the Member reacting, others a tile id as Long.
     */
    public final Object target;

    @Override
    public final void onFailed(Object... result) {
        int mode = this.mode;

        switch (mode) {
            case 0: {
                return;
            }
            default:
                return;
        }
    }

    @Override
    public final void onSuccesfull(Object... result) {
        int mode = this.mode;

        switch (mode) {
            case 0: {
                View v;
                Position pos;

                // BattleOverlay

                BattleOverlay presentation = (BattleOverlay) this.owner;

                try {
                    // result[0] is the view to remove from the target parent.
                    v = (View) result[0];

                    LiveGiftAnimator animator = presentation.helper.giftAnimator;
                    ViewGroup parent = (ViewGroup) this.target;
                    animator.getClass();
                    LiveGiftAnimator.removeViewSafely(parent, v, null);

                    // Only viewers, not the host, get a tooltip naming the battle player, cut to
                    // 20 characters and shown for 4000 ms above the gift view while that view is
                    // visible.
                    if (!presentation.helper.isHost()) {
                        ImageView giftView = (ImageView) presentation.activity.findViewById(2131362089);

                        if (giftView != null && giftView.getVisibility() == View.VISIBLE) {
                            String name = presentation.battle.getPlayer().getName();
                            name = AppUtils.truncate(20, name, true);

                            String text = AppUtils.getString(2131951768, name);
                            pos = Position.TOP;
                            UiUtils.showDialog(giftView, text, pos, 4000, 2132018011);
                        }
                    }

                    // Runs after the removal whether or not a tooltip appeared.
                    presentation.showVsAnimation();
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }

                break;
            }
            case 1: {
                // ReactionOverlay

                ReactionOverlay overlay = (ReactionOverlay) this.owner;
                Member member = (Member) this.target;

                if (member != null && result != null) {
                    try {
                        if (result.length > 0) {
                            LiveBroadcastScreen screen = (LiveBroadcastScreen) overlay.target;
                            screen.setBusy(true);

                            // result[0] is the reaction text and result[1] its type.
                            String emoticon = (String) result[0];
                            int type = (Integer) result[1];
                            StringBuilder msgBuilder = new StringBuilder();
                            String tmp = String.valueOf(member.getMemberId());
                            msgBuilder.append(AppUtils.buildParam("re_id", tmp));

                            // Type 0 sends the emoji itself; type 1 sends a fixed sticker path
                            // with the text as its own parameter; other types send only id and
                            // type.
                            if (type == 0) {
                                msgBuilder.append(AppUtils.buildParam("re_emj", emoticon));
                            } else if (type == 1) {
                                String anim = "/stickers/grp4/v1_a86";
                                msgBuilder.append(AppUtils.buildParam("re_emj", anim));
                                msgBuilder.append(AppUtils.buildParam("re_text", emoticon));
                            }

                            tmp = String.valueOf(type);
                            StringBuilder fullBuilder = msgBuilder.append(AppUtils.buildParam("re_type", tmp));
                            ChatCommandHandler chatManager = ((LiveBroadcastScreen) overlay.target).chatCommandHandler;
                            String msg = fullBuilder.toString();
                            // Command 448 sends the reaction to the server as the current user.
                            chatManager.sendToServer(chatManager.screen.session.getUserId(), msg, 448);
                        }
                    } catch (Exception e) {
                        CrashReporter.instance.logError(e, true);
                    }
                }

                break;
            }
            default: {
                // NextMatchController

                NextMatchController presentation = (NextMatchController) this.owner;
                View v;

                try {
                    // A tile id with no view on screen gives null and nothing is drawn.
                    v = presentation.activity.screen.layoutManager.findTileView((Long) this.target);
                    if (v != null) {

                        RelativeLayout parent = (RelativeLayout) presentation.activity.findViewById(2131362625);
                        Point start = new Point();
                        Point end = new Point();
                        int offset = AppUtils.dpToPx(presentation.activity, 5);
                        double x, y;

                        presentation.overlayPosition = AppUtils.getLocationOnScreen(v);
                        presentation.overlaySize.x = v.getMeasuredWidth();
                        presentation.overlaySize.y = v.getMeasuredHeight();
                        x = presentation.overlayPosition.x;
                        y = offset;
                        // With a 15 px offset, a tile at x 100 and height 400: start.x = round(0.2
                        // × 15 + 100) = 103, and end.y = round(15 × 14.5 + 400) = 618.
                        start.x = (int) Math.round(0.2D * y + x);
                        start.y = Math.round(presentation.overlayPosition.y - offset);
                        // end is built from the tile's size, not its screen position.
                        end.x = Math.round(presentation.overlaySize.x - offset * 3);
                        end.y = (int) Math.round(y * 14.5D + presentation.overlaySize.y);
                        presentation.messenger.spawnSideIcons(parent, parent, start, end, "L,R,B,T");
                    }
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
            }
        }
    }

    public MultiModeCallback(Object owner, Object target, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.target = target;
    }
}
