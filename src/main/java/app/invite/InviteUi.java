/*
 * Sends live-room invitations and replies, and shows the dialog in which an invitation is written
 * or answered. showInviteDialog fills one layout with the broadcaster header, an optional strip of
 * extra people and the invitee card. It then switches to sender mode (a grid of selectedPeople, a
 * note field and a send button) or to reply mode (the choice buttons). sendInviteMessage wraps
 * JSON sections in tags and sends them through the chat command handler; sendInviteReply goes over
 * the web socket instead. Both send methods then play an overlay animation through
 * showMessageImage. selectedPeople and sentPeople are shared across calls and must be non-null
 * before a sender-mode dialog or a send.
 */
package app.invite;

import app.callback.ActionCallback;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.ViewHelper;

import app.ui.ClickHandler2;
import app.ui.ItemClickHandler;
import app.ui.MultiTextWatcher;

import app.ui2.MatchItemAdapter;
import app.ui2.MatchListFragment;

import app.ui3.ActionRunnable3;
import app.ui3.CallbackHandler;

import app.ui4.ActivityTracker;
import app.ui4.LottieLoader;
import app.ui4.ViewConfig;

import app.bubble.ActionClickListener;

import app.effect.DialogController;

import app.live.ui.InviteHelper;

import app.storage.ImageLoader;

import app.streaming.mux.TaskHandler;

import app.util2.StringMathUtils;

import R.ChatCommandHandler;
import R.ChatOverlayPanel;
import R.LiveBroadcastPresenter;

import android.app.Dialog;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;

import com.huawei.hms.activity.StringFormatter;

import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.activity.ProfileActivity;
import com.mobile.eris.custom.ImageViewObserver;
import com.mobile.eris.model.LiveRoom;
import com.mobile.eris.model.Order;
import com.mobile.eris.model.Post;
import com.mobile.eris.profile.DismissDialogListener;
import com.mobile.eris.socket.WebSocket;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class InviteUi {
    /**
     * Every method casts this controller's host to BaseActivity. sendInviteMessage and
     * showInviteDialog also rely on its cache, queue and pendingView.
     */
    public DialogController host;
    public AlertDialog dialog;
    /**
     * Holds Order entries. They are shown in the sender grid and serialized under inv_ch; both
     * uses iterate it without a null check.
     */
    public ArrayList selectedPeople;
    /**
     * Each sendInviteMessage call appends all of selectedPeople here, so sending the same
     * selection twice adds each person twice.
     */
    public ArrayList sentPeople;
    public MatchListFragment gridController;
    /**
     * Created lazily by sendProfileInvite and then reused, so later calls overwrite its inviter
     * and broadcast.
     */
    public LiveBroadcastPresenter invitePanel;

    /**
     * Stores the invitee's profile for the room, then starts playback of that room through the
     * shared presenter. The profile goes into the process-wide TaskHandler map, wrapped in inv_pr
     * tags and keyed by the room id as a string; room id 42 gives key "42".
     */
    public static void sendProfileInvite(InviteUi inviteUi, LiveRoom liveRoom, Order order) {
        LiveBroadcastPresenter liveBroadcastPresenter = inviteUi.invitePanel;
        DialogController dialogController = inviteUi.host;
        if (liveBroadcastPresenter == null) {
            inviteUi.invitePanel = new LiveBroadcastPresenter((BaseActivity) dialogController.host);
        }
        inviteUi.invitePanel.inviterId = order.getUserId();
        inviteUi.invitePanel.currentBroadcast = liveRoom;
        HashMap target = (HashMap) TaskHandler.getInstance().target;
        String roomKey = String.valueOf(liveRoom.getRoomId());
        // The result is discarded. The call only throws NullPointerException if the controller has
        // no cache.
        dialogController.getCache().getClass();
        // HashMap.put replaces the entry, so a second invite for the same room overwrites the
        // first stored profile.
        target.put(roomKey, "<inv_pr>" + InviteHelper.profileToJson(order) + "</inv_pr>");
        // The parent id is set to the host id before playback starts, so the presenter sees it
        // already changed.
        liveRoom.setParentId(liveRoom.getHostId());
        inviteUi.invitePanel.startPlayback(liveRoom, false);
    }

    /**
     * A non-null `replyText` wins, so even an empty string is sent as `<inv_reply>`. The numeric id `replyId`
     * is used only when `replyText` is null. The sender's user id is always appended.
     */
    public static void sendInviteReply(InviteUi inviteUi, LiveRoom liveRoom, Order order, String replyText, int replyId) {
        // Fails fast with NullPointerException on a null inviteUi, before anything is sent.
        inviteUi.getClass();
        StringBuilder sb = new StringBuilder();
        if (replyText != null) {
            sb.append("<inv_reply>" + replyText + "</inv_reply>");
        } else {
            sb.append("<inv_reply_id>" + replyId + "</inv_reply_id>");
        }
        // replyText is inserted as is. For example, text "yes" from user 7 gives
        // "<inv_reply>yes</inv_reply><inv_pid>7</inv_pid>"; null text with replyId 3 gives
        // "<inv_reply_id>3</inv_reply_id><inv_pid>7</inv_pid>".
        sb.append("<inv_pid>" + order.getUserId() + "</inv_pid>");
        String sb2 = sb.toString();
        // The TaskHandler context must be a MainActivity, or this cast throws.
        WebSocket webSocket = ((MainActivity) TaskHandler.getInstance().context).getWebSocket();
        // The same action object is either run at once or handed to connect inside a
        // CallbackHandler, so the message is built only once whichever path is taken.
        ActionRunnable3 actionRunnable3 = new ActionRunnable3(23, webSocket, liveRoom, sb2, false);
        if (webSocket.isConnected()) {
            actionRunnable3.run();
        } else {
            webSocket.connect(new CallbackHandler(actionRunnable3, 29));
        }
        // The confirmation animation plays only when the anchor is a ViewGroup; a null anchor
        // fails instanceof and nothing is shown.
        View anchorView = ActivityTracker.getAnchorView();
        if (anchorView instanceof ViewGroup) {
            inviteUi.showMessageImage((ViewGroup) anchorView);
        }
    }

    /**
     * Builds one <inv> message with these parts in order: inv_br for the room, inv_pr for the
     * invitee, optional inv_va for list, optional inv_nt for the note, and inv_ch for
     * selectedPeople. It sends the message, plays the confirmation animation and records the
     * selection in sentPeople. Any JSONException from building the parts propagates before
     * anything is sent.
     */
    public static void sendInviteMessage(InviteUi inviteUi, LiveRoom liveRoom, Order order, List list, String note) throws JSONException {
        DialogController dialogController = inviteUi.host;
        // This cast means the host must be a LiveVideoBroadcastActivity here, not just any
        // BaseActivity.
        ChatOverlayPanel chatOverlayPanel = ((LiveVideoBroadcastActivity) dialogController.host).screen;
        InviteHelper cache = dialogController.getCache();
        ArrayList arrayList = inviteUi.selectedPeople;
        cache.getClass();
        // The room JSON starts from the category profile, and the put calls below add or replace
        // keys. JSONObject.put overwrites, so "id" ends up as the room id even if the profile had
        // one. The key-to-getter pairs are exactly as written, for example vcount from
        // getSeatCount.
        JSONObject profileToJson = InviteHelper.profileToJson(liveRoom.getCategory());
        profileToJson.put("id", liveRoom.getRoomId());
        profileToJson.put("profileid", liveRoom.getHostId());
        profileToJson.put("vcount", liveRoom.getSeatCount());
        profileToJson.put("lcount", liveRoom.getViewerCount());
        profileToJson.put("dcount", liveRoom.getLikeCount());
        profileToJson.put("streamkey", liveRoom.getSubtitle());
        profileToJson.put("privatestream", liveRoom.isActive());
        profileToJson.put("password", liveRoom.getTitle());
        profileToJson.put("protocol", liveRoom.getMode());
        profileToJson.put("playurl", liveRoom.getSummary());
        JSONObject profileToJson2 = InviteHelper.profileToJson(order);
        JSONArray jSONArray = new JSONArray();
        // A null or empty list adds nothing, which later drops the whole inv_va section.
        if (list != null && !list.isEmpty()) {
            Iterator it = list.iterator();
            while (it.hasNext()) {
                jSONArray.put(InviteHelper.profileToJson((Order) it.next()));
            }
        }
        JSONArray jSONArray2 = new JSONArray();
        // An empty selection still yields "[]" under inv_ch, because that section is always
        // appended.
        Iterator it2 = arrayList.iterator();
        while (it2.hasNext()) {
            jSONArray2.put(InviteHelper.profileToJson((Order) it2.next()));
        }
        StringBuilder sb = new StringBuilder();
        sb.append("<inv>");
        sb.append("<inv_br>");
        sb.append(profileToJson);
        sb.append("</inv_br>");
        sb.append("<inv_pr>");
        sb.append(profileToJson2);
        sb.append("</inv_pr>");
        // Example: one extra person and a blank note give
        // <inv><inv_br>{…}</inv_br><inv_pr>{…}</inv_pr><inv_va>[{…}]</inv_va><inv_ch>[…]</inv_ch></inv>.
        if (jSONArray.length() > 0) {
            sb.append("<inv_va>");
            sb.append(jSONArray);
            sb.append("</inv_va>");
        }
        // The note is trimmed only when it is included; what counts as blank is decided by
        // AppUtils.isBlank.
        if (!AppUtils.isBlank(note)) {
            sb.append("<inv_nt>");
            sb.append(note.trim());
            sb.append("</inv_nt>");
        }
        sb.append("<inv_ch>");
        sb.append(jSONArray2);
        sb.append("</inv_ch>");
        sb.append("</inv>");
        String sb2 = sb.toString();
        ChatCommandHandler chatCommandHandler = chatOverlayPanel.chatCommandHandler;
        // Addressed to the user id of the room held by the command handler's screen, not to the
        // liveRoom argument.
        chatCommandHandler.sendToServer(chatCommandHandler.screen.room.getUserId(), sb2, 456);
        inviteUi.showMessageImage((ViewGroup) ((BaseActivity) dialogController.host).findViewById(2131362554));
        // selectedPeople is not cleared here, so the same people stay selected after a send.
        inviteUi.sentPeople.addAll(arrayList);
    }

    /**
     * Shows a text-entry dialog whose button listener receives the edit text, the callback and the
     * root view.
     */
    public static void showTextInputDialog(InviteUi inviteUi, CallbackHandler callbackHandler) {
        DialogController dialogController = inviteUi.host;
        AlertDialog.Builder builder = new AlertDialog.Builder((BaseActivity) dialogController.host, 2132017570);
        View viewFromLayout = ((BaseActivity) dialogController.host).getViewFromLayout(Integer.valueOf(2131558552), null);
        AppCompatEditText appCompatEditText = (AppCompatEditText) viewFromLayout.findViewById(2131362542);
        ((AppCompatButton) viewFromLayout.findViewById(2131362545)).setOnClickListener(new DismissClickListener(appCompatEditText, callbackHandler, viewFromLayout, 0));
        builder.setNegativeButton(2131952460, new DismissDialogListener(17));
        builder.setView(viewFromLayout);
        Dialog create = builder.create();
        // The root view is tagged with the dialog before show(), so code holding the view can
        // reach the dialog once the user is able to click.
        viewFromLayout.setTag(create);
        create.show();
    }

    /**
     * Fills an avatar, a name and an optional subtitle from an Order. Image loading errors are
     * logged, not rethrown, so the texts are still set.
     */
    public static void bindUserInfo(Order order, ImageViewObserver imageViewObserver, TextView textView, TextView textView2) {
        try {
            ((MainActivity) TaskHandler.getInstance().context).getClass();
            ((ImageLoader) MainActivity.appState.imageLoader).loadImage(order, "smallImage=true", imageViewObserver, "circle");
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
        ViewHelper.applyTextOptions(textView);
        textView.setText(order.getName());
        if (textView2 != null) {
            // A blank message becomes null, so when the city is blank too the subtitle is set to
            // null.
            String message = !AppUtils.isBlank(order.getMessage()) ? order.getMessage() : null;
            // The city follows the message, with ", " between them only when the message is not
            // blank; message "Hi" and city "Rome" give "Hi, Rome", and a blank message gives just
            // "Rome".
            if (!AppUtils.isBlank(order.getCity())) {
                message = StringMathUtils.newBuilder(!AppUtils.isBlank(message) ? StringMathUtils.concatTwo(message, ", ") : "").append(order.getCity()).toString();
            }
            textView2.setText(message);
        }
    }

    /**
     * The overlay is 90% of the target in each direction and horizontally centred. A 1000x600
     * target gives 900x540. A target not yet laid out measures 0,
     * giving a 0x0 overlay.
     */
    public final void showMessageImage(ViewGroup target) {
        DialogController dialogController = this.host;
        try {
            RelativeLayout relativeLayout = new RelativeLayout((BaseActivity) dialogController.host);
            int round = Math.round(target.getWidth() * 0.9f);
            int round2 = Math.round(target.getHeight() * 0.9f);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(round, round2);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            relativeLayout.setLayoutParams(layoutParams);
            // The overlay is attached to the target before the animation is configured; the
            // callback is handed both the target and the overlay.
            ViewHelper.addViewQuietly(target, relativeLayout);
            // Plays the "message.zip" animation inside the overlay layout
            ViewConfig config = ViewConfig.create();
            config.activity = (BaseActivity) dialogController.host;
            config.container = relativeLayout;
            config.tag = "message.zip";
            config.width = round;
            config.height = round2;
            config.scale = 1.2f;
            config.callback = new ActionCallback(target, 23, relativeLayout);
            config.rightMargin = 0;
            LottieLoader.instance.createAnimation(config);
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Passes the user id as an extra and the whole Order through the shared TaskHandler map under
     * "PERSON"; a later call replaces that entry before the activity may read it. Failures are
     * logged, not thrown.
     */
    public final void openProfile(Order order) {
        DialogController dialogController = this.host;
        try {
            Intent intent = new Intent((BaseActivity) dialogController.host, ProfileActivity.class);
            intent.putExtra("PROFILE_ID", order.getUserId());
            ((HashMap) TaskHandler.getInstance().target).put("PERSON", order);
            ((BaseActivity) dialogController.host).startActivity(intent);
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * `isSender` selects the mode. `true` shows the grid of selected people with a note and send button;
     * `false` shows the reply choices for `order`.
     */
    public final void showInviteDialog(LiveRoom liveRoom, Order order, List list, String message, boolean isSender) {
        DialogController dialogController = this.host;
        ViewGroup viewGroup = (ViewGroup) ((BaseActivity) dialogController.host).getViewFromLayout(Integer.valueOf(2131558555), null);
        ViewGroup viewGroup2 = (ViewGroup) viewGroup.findViewById(2131362538);
        AlertDialog.Builder builder = new AlertDialog.Builder((BaseActivity) dialogController.host, 2132017570);
        ImageViewObserver imageViewObserver = (ImageViewObserver) viewGroup2.findViewById(2131362547);
        TextView textView = (TextView) viewGroup2.findViewById(2131362551);
        TextView textView2 = (TextView) viewGroup2.findViewById(2131362550);
        TextView textView3 = (TextView) viewGroup2.findViewById(2131362546);
        TextView textView4 = (TextView) viewGroup2.findViewById(2131362549);
        TextView textView5 = (TextView) viewGroup2.findViewById(2131362553);
        // The header shows the room's category profile. Each counter below falls back to "0" when
        // null, so a null like count shows "0" and 12 shows "12".
        bindUserInfo(liveRoom.getCategory(), imageViewObserver, textView, textView2);
        textView3.setText(String.valueOf(liveRoom.getLikeCount() != null ? liveRoom.getLikeCount() : "0"));
        textView4.setText(String.valueOf(liveRoom.getViewerCount() != null ? liveRoom.getViewerCount() : "0"));
        textView5.setText(String.valueOf(liveRoom.getSeatCount() != null ? liveRoom.getSeatCount() : "0"));
        viewGroup2.findViewById(2131362548).setOnClickListener(new ActionClickListener(this, liveRoom, 12));
        View findViewById = viewGroup2.findViewById(2131362535);
        View findViewById2 = viewGroup2.findViewById(2131362537);
        // With no list, both list views are hidden; otherwise they are shown.
        if (list == null || list.isEmpty()) {
            findViewById.setVisibility(View.GONE);
            findViewById2.setVisibility(View.GONE);
        } else {
            findViewById.setVisibility(View.VISIBLE);
            findViewById2.setVisibility(View.VISIBLE);
            ViewGroup viewGroup3 = (ViewGroup) viewGroup2.findViewById(2131362536);
            // Each entry gets a 6dp left margin and centred gravity.
            int dpToPx = AppUtils.dpToPx(6);
            Iterator it = list.iterator();
            while (it.hasNext()) {
                Order bigshot = (Order) it.next();
                View viewFromLayout = ((BaseActivity) dialogController.host).getViewFromLayout(Integer.valueOf(2131558551), null);
                bindUserInfo(bigshot, (ImageViewObserver) viewFromLayout.findViewById(2131362539), (TextView) viewFromLayout.findViewById(2131362541), (TextView) viewFromLayout.findViewById(2131362540));
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.leftMargin = dpToPx;
                layoutParams.gravity = Gravity.CENTER;
                viewFromLayout.setLayoutParams(layoutParams);
                // Tapping an extra person opens a ReplyClickListener built with that person and
                // mode 1.
                viewFromLayout.setOnClickListener(new ReplyClickListener(this, bigshot, 1));
                ViewHelper.addViewQuietly(viewGroup3, viewFromLayout);
            }
        }
        // The invitee card is built from a separate layout and then added to the container found
        // at viewGroup4.
        View viewFromLayout2 = ((BaseActivity) dialogController.host).getViewFromLayout(Integer.valueOf(2131558548), null);
        ImageViewObserver imageViewObserver2 = (ImageViewObserver) viewFromLayout2.findViewById(2131362539);
        TextView textView6 = (TextView) viewFromLayout2.findViewById(2131362541);
        TextView textView7 = (TextView) viewFromLayout2.findViewById(2131362540);
        textView6.setTextColor(((BaseActivity) dialogController.host).getResources().getColor(2131099744));
        textView7.setTextColor(((BaseActivity) dialogController.host).getResources().getColor(2131099872));
        bindUserInfo(order, imageViewObserver2, textView6, textView7);
        TextView textView8 = (TextView) viewFromLayout2.findViewById(2131362534);
        if (message != null) {
            textView8.setText(message);
        }
        // The message bubble is capped at half the screen width; a 1080 px wide screen gives a 540
        // px limit.
        textView8.setMaxWidth(Math.round(((float) AppUtils.getScreenSize(textView8.getContext()).x) * 0.5f));
        textView8.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        ViewGroup viewGroup4 = (ViewGroup) viewGroup2.findViewById(2131362530);
        viewFromLayout2.setOnClickListener(new ReplyClickListener(this, order, 2));
        InviteNotifier queue = dialogController.getQueue();
        // Throws NullPointerException early if the controller has no queue.
        queue.getClass();
        viewFromLayout2.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        ViewHelper.addViewQuietly(viewGroup4, viewFromLayout2);
        viewGroup4.setVisibility(View.VISIBLE);
        // Posting defers the queue's action until the card just added to viewGroup4 has been
        // through the view's message queue.
        viewGroup4.post(new ActionRunnable3(queue, 22, viewFromLayout2, viewGroup4));
        View findViewById3 = viewGroup2.findViewById(2131362519);
        View findViewById4 = viewGroup2.findViewById(2131362527);
        TextView textView9 = (TextView) viewGroup2.findViewById(2131362552);
        if (isSender) {
            findViewById4.setVisibility(View.VISIBLE);
            findViewById3.setVisibility(View.GONE);
            textView9.setText(AppUtils.getString(2131952520));
            GridView gridView = (GridView) viewGroup2.findViewById(2131363767);
            TextView textView10 = (TextView) viewGroup2.findViewById(2131363768);
            StringBuilder sb = new StringBuilder();
            // The label is the formatted string plus "(", the selection size and ")"; three
            // selected people give a suffix of "(3)".
            StringFormatter.appendFormatted(2131952519, new Object[0], sb, "(");
            ArrayList arrayList = this.selectedPeople;
            textView10.setText(sb.append(arrayList.size()).append(")").toString());
            // One InviteListener is created lazily and kept on the controller. Later dialogs reuse
            // it and only replace its adapter.
            if (dialogController.pendingView == null) {
                InviteListener listener = new InviteListener();
                listener.host = dialogController;
                dialogController.pendingView = listener;
            }
            InviteListener notifier = (InviteListener) dialogController.pendingView;
            // Each selected Order is wrapped as the owner of a new Post, so the grid adapter shows
            // the selection in list order.
            Post[] postArr = new Post[arrayList.size()];
            int postIndex = 0;
            Iterator it2 = arrayList.iterator();
            while (it2.hasNext()) {
                Post post = new Post();
                post.setOwner((Order) it2.next());
                postArr[postIndex] = post;
                postIndex++;
            }
            notifier.getClass();
            notifier.adapter = new MatchItemAdapter((BaseActivity) notifier.host.host, postArr);
            gridView.setOnItemClickListener(new ItemClickHandler(notifier, 8));
            notifier.attachTo(gridView);
            View sendView = viewGroup2.findViewById(2131362526);
            TextView noteText = (AppCompatEditText) viewGroup2.findViewById(2131362528);
            // The watcher is given both the note input and the message bubble.
            noteText.addTextChangedListener(new MultiTextWatcher(textView8, noteText, 9));
            // The send handler gets the root view, the room, the extra people and the note field,
            // so it can read the note at click time.
            sendView.setOnClickListener(new ClickHandler2(this, viewGroup2, liveRoom, list, noteText, 6));
        } else {
            findViewById4.setVisibility(View.GONE);
            findViewById3.setVisibility(View.VISIBLE);
            textView9.setText(AppUtils.getString(2131952518));
            // Reply mode sets up five choice handlers numbered 0 to 4 and one ReplyClickListener
            // with mode 0; three of the choice texts are underlined first.
            viewGroup2.findViewById(2131362518).setOnClickListener(new ChoiceClickListener(this, viewGroup2, liveRoom, order, 0));
            TextView textView10 = (TextView) viewGroup2.findViewById(2131362525);
            ViewHelper.underlineText(textView10);
            textView10.setOnClickListener(new ChoiceClickListener(this, viewGroup2, liveRoom, order, 1));
            TextView textView11 = (TextView) viewGroup2.findViewById(2131362521);
            ViewHelper.underlineText(textView11);
            textView11.setOnClickListener(new ChoiceClickListener(this, viewGroup2, liveRoom, order, 2));
            TextView textView12 = (TextView) viewGroup2.findViewById(2131362523);
            ViewHelper.underlineText(textView12);
            textView12.setOnClickListener(new ChoiceClickListener(this, viewGroup2, liveRoom, order, 3));
            viewGroup2.findViewById(2131362524).setOnClickListener(new ReplyClickListener(this, order, 0));
            viewGroup2.findViewById(2131362520).setOnClickListener(new ChoiceClickListener(this, viewGroup2, liveRoom, order, 4));
        }
        builder.setView(viewGroup);
        // When the activity is finishing, no dialog is created and the inflated views are
        // discarded.
        if (!((BaseActivity) dialogController.host).isFinishing()) {
            Dialog create = builder.create();
            create.setCanceledOnTouchOutside(false);
            create.getWindow().setBackgroundDrawable(((BaseActivity) dialogController.host).getDrawable(2131231681));
            // Outside taps do not cancel the dialog. The root view is tagged with it before show()
            // so the listeners can find it.
            viewGroup2.setTag(create);
            create.show();
        }
    }
}
