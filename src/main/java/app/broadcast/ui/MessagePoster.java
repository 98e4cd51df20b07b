/*
 * A Runnable that shows a string resource as a message over one of three game screens, chosen by
 * the variant: 0 and the default take a GameHandler whose owner is a BroadcastController or a
 * LiveBroadcastController, and 1 takes a MatchScreen hosted by a BroadcastOverlayController. Each
 * case places the message at the horizontal centre of its root view with y 0, can append the
 * current label after a line break, and passes it with the code 1003 to the owner's
 * GameOverlayController. Casts happen inside the try, so a wrong payload is logged rather than
 * thrown.
 */
package app.broadcast.ui;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;

import app.customgame.BroadcastOverlayController;
import app.gifts.GameHandler;
import app.live.ui.LiveBroadcastController;
import app.ui.MatchScreen;
import app.ui3.GameOverlayController;

import android.graphics.Point;
import android.view.ViewGroup;

public final class MessagePoster implements Runnable {
    public final int messageId;
    public final Object payload;
    /**
     * When true, the formatted label is appended to the message.
     */
    public final boolean appendDetail;
    public final int variant;

    public MessagePoster(Object payload, int messageId, boolean appendDetail, int variant) {
        this.variant = variant;
        this.payload = payload;
        this.messageId = messageId;
        this.appendDetail = appendDetail;
    }

    @Override
    public final void run() {
        switch (variant) {
            case 0:
                GameHandler handler = (GameHandler) payload;
                try {
                    // Centred across the board view at the top, e.g. width 720 gives x 360 and y
                    // 0.
                    Point location = new Point();
                    location.x = ((BroadcastController) handler.owner).screen.getBoardView().getWidth() / 2;
                    location.y = 0;
                    String message = AppUtils.getString(messageId);
                    // The label is joined with a <br/> tag; each case uses its own formatter and
                    // label source.
                    String detail = appendDetail ? message + "<br/>" + GameHandler.formatLabel(((BroadcastController) handler.owner).stateHolder.label) : message;
                    ((GameOverlayController) ((BroadcastController) handler.owner).owner.options.panel.layoutHost.extra)
                            .showMessage((ViewGroup) handler.primary, detail, location, 1003);
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                break;
            case 1:
                MatchScreen screen = (MatchScreen) payload;
                try {
                    Point location = new Point();
                    // Here the width comes from the game dialog's root view and the label from
                    // that dialog.
                    location.x = ((BroadcastOverlayController) screen.host).gameDialog.rootView.getWidth() / 2;
                    location.y = 0;
                    String message = AppUtils.getString(messageId);
                    String detail = appendDetail ? message + "<br/>" + MatchScreen.formatTeamLabel(((BroadcastOverlayController) screen.host).dialog.label) : message;
                    ((GameOverlayController) ((BroadcastOverlayController) screen.host).overlayHost.options.panel.layoutHost.extra)
                            .showMessage((ViewGroup) screen.content, detail, location, 1003);
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                break;
            default:
                // The default case reads the live broadcast controller's root view, board state
                // label and holder, and uses formatLabelAlt.
                GameHandler handler3 = (GameHandler) payload;
                try {
                    Point location = new Point();
                    location.x = ((LiveBroadcastController) handler3.owner).controls.getRootView().getWidth() / 2;
                    location.y = 0;
                    String message = AppUtils.getString(messageId);
                    String detail = appendDetail ? message + "<br/>" + GameHandler.formatLabelAlt(((LiveBroadcastController) handler3.owner).boardState.label) : message;
                    ((GameOverlayController) ((LiveBroadcastController) handler3.owner).holder.options.panel.layoutHost.extra)
                            .showMessage((ViewGroup) handler3.primary, detail, location, 1003);
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                break;
        }
    }
}
