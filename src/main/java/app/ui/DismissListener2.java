/*
 * Reacts to a dialog being dismissed by running one of eighteen follow-up actions picked by the
 * kind given at construction. The target is held as a plain Object and each case casts it to the
 * class it expects, so kind and target have to be passed as a matching pair; a wrong pairing
 * throws ClassCastException, which is logged only where the cast sits inside the case's try block.
 * Cases 0, 1, 3 and 5 have no try block at all, so their failures reach the caller of onDismiss,
 * while the other cases log through CrashReporter and return normally.
 */
package app.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;

import app.live.overlay.ReactionOverlay;
import app.audiomix.AudioMixEditor;
import app.broadcast.team.TeamPanel;
import app.overlay.CallOverlay;
import app.speech.GameHost;
import app.callback.CallbackRouter;
import app.customgame.CustomLevelDialog;
import app.customgame.GameDialogController;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.effect.DialogController;
import app.broadcast.ui.BoardController;
import app.broadcast.ui.CoinDialogController;
import app.bubble.BubbleBoardController;
import app.invite.InviteUi;
import R.ButtonClickHandler;
import R.GameCallbacks;
import R.LiveBroadcastScreen;
import R.LiveVideoLayoutManager;
import R.ShareOptionsDialogClickListener;
import R.ShowDialogClickListener;
import app.broadcast.seats.BroadcastSeatManager;
import app.broadcast.seats.ParticipantGrid;
import app.live.ui.EngineHolder;
import app.live.ui.GameSetupDialog;
import app.media.UiRunnable;
import app.storage.ImageLoader;
import app.streaming.mux.TaskHandler;
import app.ui4.AppSession;
import payment.ui.WalletFragment;

import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.broadcast.BroadcastRecorderService;
import com.mobile.eris.model.LiveRoom;
import com.mobile.eris.profile.ProfileCallback;

import overlay.PopupHelper;

public final class DismissListener2 implements DialogInterface.OnDismissListener {
    /**
     * Picks the branch in onDismiss; values 0 to 16 have their own case, and any other value,
     * negatives included, runs the invite branch.
     */
    public final int kind;
    /**
     * The object acted on; which class it must be depends on kind.
     */
    public final Object target;

    public DismissListener2(Object target, int i) {
        this.kind = i;
        this.target = target;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        LiveBroadcastScreen liveBroadcastScreen;
        switch (kind) {
            case 0:
                CallbackRouter callbackRouter = (CallbackRouter) target;
                // A null router is skipped silently.
                if (callbackRouter != null) {
                    callbackRouter.onSuccesfull();
                    return;
                }
                return;
            case 1:
                WalletFragment walletFragment = (WalletFragment) target;
                ProfileCallback profileCallback = walletFragment.profile;
                // The profile callback only hears of success when the fragment's paymentDone flag
                // is set, so closing the wallet without a completed payment reports nothing.
                if (profileCallback != null && walletFragment.paymentDone) {
                    profileCallback.onSuccesfull();
                    return;
                }
                return;
            case 2:
                CallOverlay callOverlay = (CallOverlay) target;
                try {
                    GameHost gameHost = callOverlay.gameHost;
                    // Closing the call overlay mutes the game host if one exists.
                    if (gameHost != null) {
                        gameHost.setMuted(true);
                    }
                    boolean fromBroadcast = callOverlay.activity instanceof LiveVideoBroadcastActivity;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                return;
            case 3:
                ((ShareOptionsDialogClickListener) target).owner.activity.screen.updateCountryFilterLabel();
                return;
            case 4:
                LiveVideoLayoutManager layoutManager = (LiveVideoLayoutManager) target;
                try {
                    // The broadcast is stopped unless the layout manager is in the middle of a
                    // switch, in which case it keeps running.
                    if (!layoutManager.switching) {
                        layoutManager.stopBroadcast(true);
                    }
                    // If the seat manager had hidden the seats, they are made visible again; the
                    // interactive layer must be a BroadcastSeatManager or the cast throws and is
                    // logged.
                    if (((BroadcastSeatManager) layoutManager.controller.getInteractiveLayer()).hidingSeats) {
                        View seatsLayout = ((BroadcastSeatManager) layoutManager.controller.getInteractiveLayer()).seatsLayout;
                        if (seatsLayout != null) {
                            seatsLayout.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                return;
            case 5:
                ((BroadcastRecorderService) target).stopRecording();
                return;
            case 6:
                try {
                    ((AlertDialog) ((ShowDialogClickListener) target).view.getTag()).dismiss();
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }
            case 7:
                ButtonClickHandler buttonClickHandler = (ButtonClickHandler) target;
                // The handler's target is the broadcast screen and its data is the button that
                // opened the dialog, which is hidden further down.
                liveBroadcastScreen = (LiveBroadcastScreen) buttonClickHandler.target;
                try {
                    if (dialogInterface != null) {
                        dialogInterface.dismiss();
                    }
                    liveBroadcastScreen.updateBlockLabel();
                    LiveRoom liveRoom = liveBroadcastScreen.room;
                    if (liveRoom != null) {
                        // The checkbox states are copied into the room. Block-media and secured
                        // are also saved as "true"/"false" strings, and the window's screenshot block
                        // (FLAG_SECURE) follows the secured (reported) flag.
                        boolean readyChecked = ((CheckBox) liveBroadcastScreen.activity.findViewById(2131362702)).isChecked();
                        liveRoom.setReady(readyChecked);
                        boolean blockMediaChecked = ((CheckBox) liveBroadcastScreen.activity.findViewById(2131362837)).isChecked();
                        liveBroadcastScreen.room.setBlockMedia(blockMediaChecked);
                        liveBroadcastScreen.mainActivity.getClass();
                        ((ImageLoader) MainActivity.appState.settings).saveSetting("BROADCAST_BLOCK_MEDIA", String.valueOf(blockMediaChecked));
                        boolean reportedChecked = ((CheckBox) liveBroadcastScreen.activity.findViewById(2131362839)).isChecked();
                        liveBroadcastScreen.room.setReported(reportedChecked);
                        liveBroadcastScreen.mainActivity.getClass();
                        ((ImageLoader) MainActivity.appState.settings).saveSetting("BROADCAST_SECURED", String.valueOf(reportedChecked));
                        TaskHandler taskHandler = TaskHandler.getInstance();
                        LiveVideoBroadcastActivity liveVideoBroadcastActivity = liveBroadcastScreen.activity;
                        boolean reported = liveBroadcastScreen.room.isReported();
                        taskHandler.getClass();
                        TaskHandler.setSecureFlag(liveVideoBroadcastActivity, reported);
                        // The room's language follows the current user, and both the active flag
                        // and the avatar update take isPrivateStream.
                        liveBroadcastScreen.room.setLanguage(AppSession.instance.currentUser.getLanguage());
                        liveBroadcastScreen.room.setActive(liveBroadcastScreen.isPrivateStream);
                        liveBroadcastScreen.updateAvatar(null, liveBroadcastScreen.isPrivateStream);
                    }
                    ((TextView) liveBroadcastScreen.activity.findViewById(2131362316)).setText(AppUtils.formatCount(liveBroadcastScreen.room.getLikeCount()));
                    // Queues a GameCallbacks task of kind 10, holding this listener, on the
                    // activity's task worker.
                    liveBroadcastScreen.activity.getTaskQueue().worker.schedule(new GameCallbacks(this, 10), true);
                    ((AppCompatButton) buttonClickHandler.data).setVisibility(View.GONE);
                    liveBroadcastScreen.activity.findViewById(2131362722).setVisibility(View.GONE);
                    liveBroadcastScreen.activity.findViewById(2131362843).setVisibility(View.VISIBLE);
                    liveBroadcastScreen.activity.findViewById(2131362259).setVisibility(View.VISIBLE);
                    liveBroadcastScreen.initBroadcastLayout();
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }
            case 8:
                try {
                    ParticipantGrid participantGrid = (ParticipantGrid) target;
                    // Re-shows the stream of the grid's spotlight user, passing false.
                    participantGrid.showUserStream(participantGrid.spotlightUser, false);
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }
            case 9:
                try {
                    BubbleBoardController board = ((BoardController) target).session.sessionHolder;
                    // The task is posted only when both the surface view and the engine exist;
                    // posting to the activity's handler runs it on that handler's thread instead
                    // of inside the dismiss callback.
                    if (board.surfaceView != null && board.engine != null) {
                        board.config.activity.getHandler().post(new UiRunnable(3, board, false));
                        return;
                    }
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }
            case 10:
                try {
                    ReactionOverlay albumGridView = ((CoinDialogController) target).bubbleController;
                    // lastClicked is static, so clearing it affects every ReactionOverlay and not
                    // just this controller's; cases 13 and 16 do the same for their own overlays.
                    if (albumGridView != null) {
                        albumGridView.getClass();
                        ReactionOverlay.lastClicked = null;
                    }
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }
            case 11:
                try {
                    ((AudioMixEditor) target).getPlayer().applyVolume();
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }
            case 12:
                GameDialogController gameDialogController = (GameDialogController) target;
                try {
                    Dialog dialog = gameDialogController.hintDialog;
                    // The hint dialog is closed only if it exists and is still showing, so a
                    // dialog already gone is left alone.
                    if (dialog != null && dialog.isShowing()) {
                        gameDialogController.hintDialog.dismiss();
                        return;
                    }
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }
            case 13:
                try {
                    ReactionOverlay albumGridView2 = ((CustomLevelDialog) target).gridView;
                    if (albumGridView2 != null) {
                        albumGridView2.getClass();
                        ReactionOverlay.lastClicked = null;
                    }
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }
            case 14:
                try {
                    // Sends the team setup when the team dialog closes.
                    TeamPanel.submitTeams((TeamPanel) target);
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }
            case 15:
                try {
                    PopupHelper popupHelper2 = ((EngineHolder) target).endGamePresenter;
                    Dialog dialog2 = popupHelper2.dialog;
                    if (dialog2 != null && dialog2.isShowing()) {
                        // hide, not dismiss: the end-game dialog stays attached and can be shown
                        // again with show().
                        popupHelper2.dialog.hide();
                    }
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }
            case 16:
                try {
                    ReactionOverlay albumGridView3 = ((GameSetupDialog) target).adapter;
                    if (albumGridView3 != null) {
                        albumGridView3.getClass();
                        ReactionOverlay.lastClicked = null;
                        return;
                    }
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }
            default:
                InviteUi inviteUi = (InviteUi) target;
                try {
                    // Invites are sent only when people were picked, the host controller is in
                    // state 1 and its host is a live broadcast activity; the dialog then gets the
                    // room, the current user and the screen's collected profiles.
                    if (!inviteUi.selectedPeople.isEmpty()) {
                        DialogController dialogController = inviteUi.host;
                        if (dialogController.state == 1) {
                            BaseActivity baseActivity = (BaseActivity) dialogController.host;
                            if (baseActivity instanceof LiveVideoBroadcastActivity) {
                                LiveBroadcastScreen broadcastScreen = ((LiveVideoBroadcastActivity) baseActivity).screen;
                                inviteUi.showInviteDialog(broadcastScreen.room, AppSession.instance.currentUser, broadcastScreen.collectProfiles(), null, true);
                            }
                        }
                    }
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }
        }
    }
}
