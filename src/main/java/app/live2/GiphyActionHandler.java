/*
 * Adapts several callback interfaces onto one object whose untyped target and integer kind decide
 * what each callback does. The constructor fixes kind, and onFinished and onComplete branch on it.
 * The other callbacks cast target to the single type each of them expects. Failures inside the try
 * blocks are passed to the crash reporter rather than thrown. The layout constructor also fills
 * shared static dimensions read from resources.
 */
package app.live2;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.DateUtils;
import app.dialogs.NotificationHelper;
import app.effect.DialogController;
import app.effect.InviteCallback;
import app.face.FrameHolder;
import app.game2.TileCell;
import app.gifts.GameHandler;
import app.bubble.ActionClickListener;
import app.invite.InviteUi;
import app.levels.ShotPlan;
import app.live.overlay.ReactionOverlay;
import app.live.ui.InviteHelper;
import app.net2.ProfileActions;
import app.ui2.ItemSelectListener;
import app.ui3.BoardEffects;
import app.ui4.ActivityTracker;
import app.ui4.PrefsHolder;
import picker.PickerCallback;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;

import com.giphy.sdk.core.models.Media;
import com.giphy.sdk.core.network.api.CompletionHandler;
import com.giphy.sdk.core.network.response.ListMediaResponse;
import com.giphy.sdk.core.network.response.MediaResponse;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.GifSearchCallback;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.model.ChatMessage;
import com.mobile.eris.model.Member;
import com.mobile.eris.model.Order;
import com.mobile.eris.model.Post;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentLinkedDeque;

public final class GiphyActionHandler implements InviteCallback, ProfileActions, ItemSelectListener, CompletionHandler {
    /**
     * Each callback casts this to its own expected type, so kind, callback and target type must
     * agree or a ClassCastException results.
     */
    public Object target;
    /**
     * Shared pixel sizes filled by the first layout-built instance. cellSize still being 0 is what
     * marks them as unread, so a resource of size 0 would be re-read on every construction.
     */
    public static int cellSize;
    public static float marginSmall;
    public static float marginLarge;
    /**
     * Selects the branch in onFinished (5 versus all others) and in onComplete (12 versus all
     * others). The 9 from the no-argument constructor and the 14 from the layout constructor both
     * take the default branches.
     */
    public final int kind;

    public GiphyActionHandler() {
        this.kind = 9;
    }

    /**
     * Target and kind are supplied together and must match what the chosen callback casts target
     * to.
     */
    public GiphyActionHandler(Object target, int flag) {
        this.kind = flag;
        this.target = target;
    }

    /**
     * Dimensions are read only while cellSize is still 0, so later instances reuse the static
     * values. Target stays null in this form.
     */
    public GiphyActionHandler(RelativeLayout layout) {
        Resources res;
        this.kind = 14;
        if (cellSize == 0) {
            res = layout.getResources();
            cellSize = res.getDimensionPixelSize(2131165291);
            marginSmall = res.getDimensionPixelOffset(2131165296);
            marginLarge = res.getDimensionPixelOffset(2131165295);
            res.getDimensionPixelOffset(2131165294);
            res.getDimensionPixelOffset(2131165292);

        }
    }

    /**
     * Kind 5 hides the cell held in the board effects' flexLayout. Any other kind reads target as
     * a game handler, its secondary as the finished shot plan and its primary as a
     * LiveBroadcastController. Only a plan with positive damage leads to a follow-up shot being
     * built and submitted.
     */
    @Override
    public void onFinished() {
        switch (this.kind) {
            default:
                GameHandler handler = (GameHandler) this.target;
                ShotPlan shotR;
                try {
                    shotR = (ShotPlan) handler.secondary;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, false);
                    return;
                }
                LiveBroadcastController liveVar2 = (LiveBroadcastController) handler.primary;
                try {
                    if (shotR.damage > 0) {
                        ReactionOverlay overlay = (ReactionOverlay)liveVar2.host;
                        TileCell tileCell = (TileCell) handler.extra;
                        // The new plan starts at the handler's tertiary point, uses the
                        // controller's host overlay and the handler's extra cell, and takes its
                        // board width from the recorder of the controller's delegate.
                        Point point = app.json.AppUtils2.copyPoint((Point) handler.tertiary);
                        ShotPlan shot = new ShotPlan();
                        shot.origin = point;
                        shot.payload = overlay;
                        shot.player = tileCell;
                        shot.boardWidth = ((app.live.ui.LiveBroadcastController) liveVar2.delegate).recorder.width;
                        // Each follow-up plan gets a freshly generated id as its owner.
                        shot.ownerId = DateUtils.generateId();
                        int i = shotR.damage;
                        // Animations built from frame 0 are submitted with a null callback, so
                        // nothing is notified when they finish.
                        liveVar2.submitItems(shot.createAnimations(0), null);
                    }


                } catch(Exception e) {
                    CrashReporter.instance.logError(e, false);

                }
                break;

            case 5:
                try {
                    ((TileCell) ((BoardEffects) this.target).flexLayout).setShown(false);
                } catch(Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
        }
    }

    /* Reads count bits starting at the given bit offset of the byte array, most significant bit first. */
    public int readBits(int offset, int count) {
        // Example: offset 10 with count 4 gives byteIndex 1 and startBit 2, so bits 2 to 5 of byte
        // 1 (counting from the most significant) form the result.
        int byteIndex = offset / 8;
        int startBit = offset % 8;
        int value = 0;
        for (int n = 0; n < count; n++) {
            int bit = (n + startBit) % 8;
            int nextByte = 0;
            // The bit position wraps modulo 8, and a wrapped position is smaller than startBit,
            // which selects the following byte. For example, offset 6 with count 4 reads bits 6
            // and 7 of byte 0, then bits 0 and 1 of byte 1. Only one step forward is possible, so
            // startBit plus count must not exceed 16.
            if (bit < startBit) {
                nextByte = 1;
            }
            // The byte is sign-extended to int before the shift, but a shift of at most 7 followed
            // by a mask of 1 still yields the intended bit.
            value = (value << 1) | ((((byte[]) this.target)[byteIndex + nextByte] >>> (7 - bit)) & 1);
        }
        return value;
    }

    /**
     * Queues the gift count only while the live broadcast screen is the top activity; otherwise
     * the event is dropped.
     */
    public void onLiveGiftReceived(Member member, String count) {
        try{
            if(ActivityTracker.getTopActivity() instanceof LiveVideoBroadcastActivity)
                ((DialogController)target).getQueue().enqueueCount(member, count);
        } catch(Exception e){
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Unlike the gift count, the reply is queued whichever activity is on top.
     */
    public void onGiftSent(Member member, String reply) {
        try {
            ((DialogController) this.target).getQueue().enqueueReply(member, reply);
        } catch (Exception exc) {
            CrashReporter.instance.logError(exc, true);
        }
    }

    /**
     * Parses the message into an invitation, then either raises it as a notification or hands it
     * to the dialog controller for display.
     */
    public void sendLiveInvitation(Context fragment, String message, boolean asNotification) {
        DialogController dialogController = (DialogController) this.target;
        try {
            // Invitations are dropped while the user has turned invitation notices off.
            if (PrefsHolder.getInstance().appParams.notifyInvitationsEnabled()) {
                // getClass() throws on a null cache; the catch below logs it, ending the method
                // before parsing.
                dialogController.getCache().getClass();
                ChatMessage invitation = InviteHelper.parseInvitation(message);
                // With asNotification set, the invitation is stored and raised as a notification instead of a
                // dialog. The helper is created on first use.
                if (asNotification) {
                    if (dialogController.messageCache == null) {
                        dialogController.messageCache = new InviteHelper(8);
                    }
                    ((InviteHelper) dialogController.messageCache).getClass();
                    InviteHelper.saveInvitation(invitation);

                    // The notification text is a formatted resource filled with the media's name
                    // and the author's category name.
                    String string = AppUtils.formatString(2131952523, invitation.getMedia().getName(), invitation.getAuthor().getCategory().getName());
                    NotificationHelper.INSTANCE.broadcastNotification(fragment, message, "TYPE_LIVE_INVITATION", null, invitation.getMedia().getName(), invitation.getMedia().getUserId(), string);
                    return;
                }
                // No dialog is shown when the broadcast screen is already showing the room of the
                // invitation's author; otherwise showNextItem displays it.
                BaseActivity hostActivity = (BaseActivity) dialogController.host;
                if ((hostActivity instanceof LiveVideoBroadcastActivity)) {
                    LiveVideoBroadcastActivity liveVideoBroadcastActivity = (LiveVideoBroadcastActivity) hostActivity;
                    if (invitation.getAuthor().getRoomId().equals(liveVideoBroadcastActivity.room.getRoomId())) {
                        return;
                    }
                }
                dialogController.showNextItem(invitation, true);
            }
        } catch (Exception exc) {
            CrashReporter.instance.logError(exc, true);
        }
    }

    /**
     * Appends a frame to the overlay's concurrent deque. A null frame becomes an empty FrameHolder
     * because ConcurrentLinkedDeque rejects null elements.
     */
    public void enqueueItem(FrameHolder frame) {
        try {
            if (frame == null) {
                frame = new FrameHolder();
            }
            ((ConcurrentLinkedDeque) ((ReactionOverlay) this.target).state).add(frame);
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * The Throwable argument is never read, so failure shows only as a null response. Kind 12
     * expects a single-media response and wraps its item in a one-element list; every other kind
     * expects a list response. A null response calls onLoadFinished, while a list response whose
     * data is null notifies no one.
     */
    @Override
    public void onComplete(Object mediaResponse, Throwable th) {
        switch (this.kind) {
            default:
                ListMediaResponse response = (ListMediaResponse) mediaResponse;
                PickerCallback pickerCallback = (PickerCallback) this.target;
                if (response == null) {
                    pickerCallback.onLoadFinished();
                    return;
                } else if (response.getData() != null) {
                    pickerCallback.onMediaLoaded(response.getData());
                    return;
                } else {
                    return;
                }
            case 12:
                MediaResponse gifData = (MediaResponse) mediaResponse;
                GifSearchCallback gifSearchCallback = (GifSearchCallback) this.target;
                if (gifData == null || gifData.getData() == null) {
                    gifSearchCallback.onLoadFinished();
                    return;
                }
                ArrayList<Media> result = new ArrayList<>();
                result.add(gifData.getData());
                gifSearchCallback.onMediaLoaded(result);
                return;
        }
    }

    /**
     * Dismisses the dialog stored as the tag of the listener's context view. A missing tag or a
     * wrong type ends in the catch and is logged.
     */
    @Override
    public void onAction() {
        try {
            ((AlertDialog) ((View) ((ActionClickListener) this.target).context).getTag()).dismiss();
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Toggles the post's pinned flag and keeps the invite picker's selection list in step with it,
     * matching entries by the owner's user id.
     */
    @Override
    public void onItemSelected(Post result) {
        InviteUi inv = (InviteUi) target;
        boolean wasPinned;
        Long pickerId;
        try{
            wasPinned = result.isPinned();
            result.setPinned(!wasPinned);

            pickerId = result.getOwner().getUserId();
        } catch(Exception e){
            CrashReporter.instance.logError(e, true);
            return;
        }

        // Both searches call equals on the boxed owner id, so a null id throws and the catch ends
        // the method after logging.
        ArrayList<Order> selectedPeople = inv.selectedPeople;
        Order oldInviteesWithId = null;
        try{
            Order selectedPerson = null;


            for(Order person : selectedPeople) {
                if(pickerId.equals(person.getUserId())) {
                    selectedPerson = person;
                    break;
                }
            }

            // Unpinning removes the owner from the selection. Removal relies on the list's equals
            // against the owner object, not on the entry matched by id.
            if(wasPinned) {
                if(selectedPerson != null) {
                    selectedPeople.remove(result.getOwner());
                }
                return;
            }

            // Pinning someone who is already selected changes nothing further.
            if(selectedPerson != null)
                return;

            pickerId = result.getOwner().getUserId();

            // An owner found in the sent list cannot be selected again.
            ArrayList<Order> oldInvitees = inv.sentPeople;

            for(Order oldInvitee : oldInvitees) {
                if(pickerId.equals(oldInvitee.getUserId())) {
                    oldInviteesWithId = oldInvitee;
                    break;
                }
            }
        } catch(Exception e){
            CrashReporter.instance.logError(e, true);
            return;
        }

        DialogController dialogController = inv.host;
        try{
            // New selections are capped at 50. At the cap a message is shown and nothing is added,
            // while the post keeps the pinned flag just set.
            if(oldInviteesWithId == null) {
                if(selectedPeople.size() >= 50) {
                    ((BaseActivity)dialogController.host).showMsg(AppUtils.formatString(2131952524, Integer.valueOf(50)));
                    return;
                }
                selectedPeople.add(result.getOwner());
                return;
            }

            ((BaseActivity)dialogController.host).showMsg(AppUtils.formatString(2131952511, oldInviteesWithId.getName()));
            // For an owner who was already invited, a message naming them has been shown and the
            // pin is undone here.
            result.setPinned(false);

        } catch(Exception e){
            CrashReporter.instance.logError(e, true);
        }
    }
}
