/*
 * Turns live-broadcast chat commands into screen updates and builds outgoing command payloads for
 * the web socket. On the incoming side, showEventDialog dispatches on numeric command codes and
 * records per-sender statuses in the shared static statusByTarget map. The static helpers
 * showTopThumbnails, showSideList, showHistory and showFavorite pull tagged sections out of a
 * payload and rebind the screen's rows, message adapter or gift animator. On the outgoing side,
 * each send method formats a '|'-separated or tagged payload and passes it to sendToServer, which
 * stamps a fresh id and hands off to sendOrQueue for status gating, sending, or reconnecting and
 * resending. Most methods read screen or session, so the constructor used decides which calls can
 * run: the no-argument and one-argument forms leave screen null.
 */
package R;

import android.animation.LayoutTransition;
import android.app.Dialog;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.common.util.CollectionUtils;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.model.LiveRoom;
import com.mobile.eris.model.Member;
import com.mobile.eris.model.Order;
import com.mobile.eris.socket.WebSocket;

import app.gifts.MultiClickListener;
import app.ui4.ActivityTracker;
import app.ui4.AppSession;
import app.ui4.AdAwareAdapter;
import app.deviceinfo.ViewHelper;
import app.dialog.ClickHandler;
import app.media2.ClickHandler2;
import app.storage.ImageLoader;
import app.dispatch.TaskDispatcher;
import app.capture.LiveGiftAnimator;
import app.streaming.mux.TaskHandler;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.DateUtils;
import app.ui.ViewDismissClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public final class ChatCommandHandler {
    /**
     * Shared by every instance and keyed by sender id: showEventDialog stores the numeric status
     * from command 413 here, 3 for command 415 and 4 for command 416. A later value for the same
     * sender replaces the earlier one.
     */
    public static final HashMap statusByTarget = new HashMap<>();
    /**
     * Used for the offline snackbar in sendOrQueue and by showPendingMessage.
     */
    public BaseActivity activity;
    /**
     * Needed by the command 413 and 415 dialogs; no constructor here sets it.
     */
    public LiveBroadcastPresenter session;
    /**
     * Read directly by most send methods for the target user id, and by the static tag handlers,
     * which use it as a ChatOverlayPanel for the message list.
     */
    public LiveBroadcastScreen screen;
    /**
     * Starts at 452 and is overwritten by setAndSendValue before each 430 send; the new value is
     * kept even when that send does not go out.
     */
    public int pendingSetting = 452;
    public final Object lock = new Object();

    public ChatCommandHandler() {
    }

    /**
     * Only this form sets screen, which the dialog helpers, the screen-based sends and the tag
     * handlers need; session stays null, so the 413 and 415 dialogs are off until it is assigned.
     */
    public ChatCommandHandler(LiveVideoBroadcastActivity liveVideoBroadcastActivity, LiveBroadcastScreen liveBroadcastScreen) {
        this.activity = liveVideoBroadcastActivity;
        this.screen = liveBroadcastScreen;
    }

    /**
     * Leaves screen and session null, so only paths that need neither, or just activity, such as
     * sendOrQueue and showPendingMessage, can run.
     */
    public ChatCommandHandler(BaseActivity baseActivity) {
        this.activity = baseActivity;
    }

    /**
     * handler is not used; the call just forwards to removeEntry.
     */
    public static void removeMember(ChatCommandHandler handler, ArrayList arrayList, Member member) {
        removeEntry(arrayList, member);
    }

    /**
     * Drops every element whose joinedAt equals member's, not just the first, so a list holding
     * two entries for joinedAt 7 loses both. A null list is a no-op; each element must be a Member
     * with a non-null joinedAt, since equals is called on it.
     */
    public static void removeEntry(ArrayList arrayList, Member member) {
        if (arrayList != null) {
            Iterator it = arrayList.iterator();
            while (it.hasNext()) {
                if (((Member) it.next()).getJoinedAt().equals(member.getJoinedAt())) {
                    it.remove();
                }
            }
        }
    }

    /**
     * Returns the integer before the first '|', or -1 when payload is null, has no '|', or starts
     * with a non-numeric field: "12|abc" gives 12 and "x|1" gives -1.
     */
    public static int parseLeadingId(ChatCommandHandler handler, String payload) {
        String idText;
        if (payload != null && payload.contains("|")) {
            String[] split = payload.split("\\|");
            // split drops trailing empty strings, so "|" yields a zero-length array and falls
            // through to -1 below.
            if (split.length > 0) {
                idText = split[0];
                if (idText != null && AppUtils.isNumeric(idText)) {
                    return Integer.parseInt(idText);
                }
                return -1;
            }
        }
        return -1;
    }

    /**
     * Returns the text between the first and second '|', or null: "12|abc|x" gives "abc", while
     * "12|" gives null because split drops the trailing empty field and leaves one element.
     */
    public static String parseSecondField(ChatCommandHandler handler, String payload) {
        if (payload != null && payload.contains("|")) {
            String[] split = payload.split("\\|");
            if (1 < split.length) {
                return split[1];
            }
        }
        return null;
    }

    /**
     * The three dialog helpers differ only in the pair of resource ids passed to
     * screen.showDialog; screen must be non-null.
     */
    public static void showNotice(ChatCommandHandler handler, String message) {
        handler.screen.showDialog(2131951884, 2131951883, message);
    }

    public static void showWarning(ChatCommandHandler handler, String message) {
        handler.screen.showDialog(2131952030, 2131952029, message);
    }

    public static void showAlert(ChatCommandHandler handler, String message) {
        handler.screen.showDialog(2131952193, 2131952192, message);
    }

    /**
     * Rewrites member from its payload, merges it with the matching entry already in the message
     * adapter, and queues it on the screen panel.
     */
    public static void applyRecordUpdate(ChatCommandHandler handler, Member member, boolean added) {
        // Fields: joinedAt|updatedAt|name[|points]
        String[] parts = member.getPayload().split("\\|");
        // parts[0] must be numeric and a non-empty name must be present: split drops trailing
        // empty fields, so "5|9|" yields two parts and parts[2] throws. "5|9|Ann|40" gives
        // joinedAt 5, updatedAt 9, name Ann and points 40; "5||Ann" leaves updatedAt and points
        // null.
        Long joinedTs = Long.parseLong(parts[0]);
        Long updatedTs = !AppUtils.isEmpty(parts[1]) ? Long.parseLong(parts[1]) : null;
        String name = parts[2];
        Long points = (parts.length <= 3 || AppUtils.isEmpty(parts[3])) ? null : Long.parseLong(parts[3]);
        member.setJoinedAt(joinedTs);
        member.setUpdatedAt(updatedTs);
        member.setPoints(points);
        member.setName(name);
        ChatOverlayPanel panel = handler.screen;
        StreamListAdapter adapter = panel.messageAdapter;
        Member existing = null;
        // Scans from the last item down, so when several entries share joinedTs the one at the
        // highest index is taken. items is read up to getCount()-1, so the array must be at least
        // that long; non-Member items are skipped.
        if (adapter != null && adapter.getCount() > 0) {
            for (int i = adapter.getCount() - 1; i >= 0; i--) {
                Object item = adapter.items[i];
                if (item != null && item instanceof Member) {
                    Member candidate = (Member) item;
                    if (joinedTs.equals(candidate.getJoinedAt())) {
                        existing = candidate;
                        break;
                    }
                }
            }
        }
        // The match gets the new header fields, and the incoming member inherits the match's other
        // profile fields, so the queued copy keeps what the list already knew. Without a match
        // those fields stay as they were on member.
        if (existing != null) {
            existing.setJoinedAt(joinedTs);
            existing.setUpdatedAt(updatedTs);
            existing.setPoints(points);
            existing.setName(name);
            member.setBio(existing.getBio());
            member.setPhone(existing.getPhone());
            member.setEmail(existing.getEmail());
            member.setSignature(existing.getSignature());
            member.setScore(existing.getScore());
            member.setMuted(existing.isMuted());
            member.setCity(existing.getCity());
            member.setAdmin(existing.isAdmin());
            member.setCountry(existing.getCountry());
            member.setStatus(existing.getStatus());
            member.setRemark(existing.getRemark());
        }
        // added only chooses which of two string resources goes into the address field.
        member.setAddress(added ? AppUtils.getString(2131952032) : AppUtils.getString(2131952083));
        // markPremium runs on every record update, matched or not, before the member is queued.
        member.markPremium();
        panel.queueMessage(member, true, false);
    }

    /**
     * Dispatches on the command code. 413 needs a session. 414 needs the screen and the
     * broadcast activity on top. 415 and 416 dereference topActivity, so it must be non-null for
     * them.
     */
    public final void showEventDialog(String text, Long messageId, Long senderId, String senderName, String messageText, String flags, int command) {
        BaseActivity topActivity = ActivityTracker.getTopActivity();
        // Command 413 carries the status in messageText; a non-numeric value skips this whole
        // branch, so no dialog and no statusByTarget entry.
        if (this.session != null && command == 413) {
            if (AppUtils.isNumeric(messageText)) {
                int status = Integer.parseInt(messageText);
                LiveBroadcastPresenter broadcastSession = this.session;
                try {
                    String name;
                    // A missing broadcast or category gives an empty name for the texts below.
                    LiveRoom room = broadcastSession.currentBroadcast;
                    if (room != null && room.getCategory() != null) {
                        name = broadcastSession.currentBroadcast.getCategory().getName();
                    } else {
                        name = "";
                    }
                    BaseActivity context = broadcastSession.context;
                    // Status 3 shows a snackbar and joins senderId directly, with no dialog.
                    if (status == 3) {
                        context.showSnackBar(AppUtils.getString(2131952053, name));
                        broadcastSession.joinBroadcast(senderId);
                    } else {
                        // Any dialog the session already holds is dismissed first, because the
                        // field is about to be replaced and the old one would otherwise stay on
                        // screen with no reference kept to it.
                        Dialog dialog = broadcastSession.dialog;
                        if (dialog != null && dialog.isShowing()) {
                            broadcastSession.dialog.dismiss();
                        }
                        AlertDialog.Builder builder = new AlertDialog.Builder(context, 2132017570);
                        LayoutInflater layoutInflater = context.getLayoutInflater();
                        View inflate = layoutInflater.inflate(2131558576, null);
                        ImageView userImage = (ImageView) inflate.findViewById(2131362725);
                        ((ImageLoader) MainActivity.appState.imageLoader).load(broadcastSession.currentBroadcast.getCategory(), "mobileApp=true", userImage, "circle");
                        userImage.setOnClickListener(new ClickHandler2(broadcastSession, 9));
                        TextView noticeView = (TextView) inflate.findViewById(2131362719);
                        ((TextView) inflate.findViewById(2131362726))
                                .setText(Html.fromHtml(AppUtils.getString(2131952061, "<b>" + name + "</b>")));
                        TextView linkText = (TextView) inflate.findViewById(2131362720);
                        View linkView = inflate.findViewById(2131362721);
                        Button button = (Button) inflate.findViewById(2131362727);
                        // The default button text is set first so other statuses keep it: 2 and 4
                        // replace both the notice and the button text, 1 hides the notice, and any
                        // other status leaves the notice visible with its text untouched.
                        button.setText(AppUtils.getString(2131952067));
                        noticeView.setVisibility(View.VISIBLE);
                        if (status == 4) {
                            noticeView.setText(AppUtils.getString(2131952064, name));
                            button.setText(AppUtils.getString(2131952066));
                        } else if (status == 2) {
                            noticeView.setText(AppUtils.getString(2131952060, name));
                            button.setText(AppUtils.getString(2131952066));
                        } else if (status == 1) {
                            noticeView.setText("");
                            noticeView.setVisibility(View.GONE);
                        }
                        builder.setView(inflate);
                        broadcastSession.dialog = builder.create();
                        LiveRoom broadcast = broadcastSession.currentBroadcast;
                        // The link row appears only when the broadcast has a non-empty title. The
                        // link and the button both get a ConfirmClickListener2 for senderId, told
                        // apart by the last argument: 0 for the link, 1 for the button.
                        if (broadcast != null && !AppUtils.isEmpty(broadcast.getTitle())) {
                            linkView.setOnClickListener(new ConfirmClickListener2(broadcastSession, senderId, 0));
                            linkText.setText(Html.fromHtml("<u>" + AppUtils.getString(2131952057) + "</u>"));
                            linkView.setVisibility(View.VISIBLE);
                        } else {
                            linkView.setVisibility(View.GONE);
                        }
                        // When the activity is finishing the dialog is still stored in the session
                        // field, just never shown.
                        if (!context.isFinishing()) {
                            broadcastSession.dialog.show();
                        }
                        button.setOnClickListener(new ConfirmClickListener2(broadcastSession, senderId, 1));
                    }
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                // A numeric status is recorded whenever a session exists, even if building the
                // dialog failed and was only logged.
                statusByTarget.put(senderId, status);
            }
        }
        ChatOverlayPanel chatOverlayPanel;
        // Runs only when the screen exists and the broadcast activity is on top. removeEntry first
        // strips any request with the same joinedAt and the new one is then appended, so there is
        // one entry per joinedAt and a repeated request moves to the end. groupRequests must be
        // non-null; removeEntry tolerates null but add does not.
        if (command == 414 && (chatOverlayPanel = this.screen) != null && topActivity instanceof LiveVideoBroadcastActivity) {
            Member request = AppUtils.createMemberFromMessage(text, messageId, senderId, senderName, flags, messageText);
            removeEntry(chatOverlayPanel.groupRequests, request);
            chatOverlayPanel.groupRequests.add(request);
            chatOverlayPanel.updateGroupBadge();
        }
        if (command == 415) {
            // The snackbar and the status 3 entry happen even without a session; only the
            // confirmation dialog below needs one.
            topActivity.showSnackBar(AppUtils.getString(2131952053, senderName));
            statusByTarget.put(senderId, 3);
            if (this.session != null) {
                Member member = AppUtils.createMemberFromMessage(text, messageId, senderId, senderName, flags, messageText);
                LiveBroadcastPresenter broadcastSession = this.session;
                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(topActivity, 2132017570);
                    View layout = topActivity.getViewFromLayout(Integer.valueOf(2131558575), null);
                    ((TextView) layout.findViewById(2131362729)).setText(AppUtils.getString(2131952054, member.getName()));
                    View confirmView = layout.findViewById(2131362718);
                    TextView cancelView = (TextView) layout.findViewById(2131362717);
                    ViewHelper.underlineText(cancelView);
                    // Both listeners are handed layout; the dialog is attached to layout as its
                    // tag further down, and only when it is shown.
                    confirmView.setOnClickListener(new MultiClickListener(this, layout, broadcastSession, member, 6));
                    cancelView.setOnClickListener(new ViewDismissClickListener(layout, 2));
                    ImageView userImage = (ImageView) layout.findViewById(2131362725);
                    // Finds the first LiveRoom in the session adapter whose host id equals the
                    // member's joinedAt. Its category supplies the picture; failing that, a
                    // profile model built from the member does. memberId must be non-null whenever
                    // a LiveRoom is present, since equals is called on it.
                    Long memberId = member.getJoinedAt();
                    AdAwareAdapter adapter = broadcastSession.adapter;
                    LiveRoom room = null;
                    if (adapter != null && adapter.getCount() > 0) {
                        for (int i3 = 0; i3 < broadcastSession.adapter.getCount(); i3++) {
                            if (broadcastSession.adapter.getItem(i3) instanceof LiveRoom) {
                                LiveRoom liveRoom = (LiveRoom) broadcastSession.adapter.getItem(i3);
                                if (memberId.equals(liveRoom.getHostId())) {
                                    room = liveRoom;
                                    break;
                                }
                            }
                        }
                    }
                    Order order = null;
                    if (room != null) {
                        order = room.getCategory();
                    }
                    if (order == null) {
                        order = LiveBroadcastScreen.toProfileModel(member);
                    }
                    // Without a user id the picture load and its click handler are skipped and the
                    // view is hidden; room may still be null when passed to the ClickHandler.
                    if (order.getUserId() != null) {
                        ((ImageLoader) MainActivity.appState.imageLoader).load(order, "mobileApp=true", userImage, "circle");
                        userImage.setOnClickListener(new ClickHandler(this, 9, topActivity, room));
                    } else {
                        userImage.setVisibility(View.GONE);
                    }
                    builder.setView(layout);
                    // A tap outside this confirmation dialog does not close it.
                    if (!topActivity.isFinishing()) {
                        Dialog dialog = builder.create();
                        dialog.setCanceledOnTouchOutside(false);
                        layout.setTag(dialog);
                        dialog.show();
                    }
                } catch (Throwable e2) {
                    CrashReporter.instance.logError(e2, true);
                }
            }
        }
        if (command == 416) {
            // Command 416 needs no session: it only shows the snackbar and records status 4 for
            // the sender.
            topActivity.showSnackBar(AppUtils.getString(2131952064, senderName));
            statusByTarget.put(senderId, 4);
        }
    }

    /**
     * screen and its session must be non-null. The value goes out as decimal text, so 5 becomes
     * "5", addressed to the screen session's user id with code 430.
     */
    public final void setAndSendValue(int value) {
        this.pendingSetting = value;
        sendToServer(this.screen.session.getUserId(), String.valueOf(value), 430);
    }

    /**
     * Each send goes out under a new id from DateUtils.generateId(). The boolean from sendOrQueue
     * is dropped, so callers cannot tell a sent message from a blocked or queued one; failures are
     * only logged.
     */
    public final void sendToServer(Long targetId, String payload, int command) {
        try {
            sendOrQueue(DateUtils.generateId(), targetId, payload, command);
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Returns true only when the message went out on a connected socket; a blocked command, an
     * offline socket or any exception returns false.
     */
    public final boolean sendOrQueue(Long messageId, Long targetId, String payload, int command) {
        try {
            AppSession appSession = AppSession.instance;
            Order order = appSession.currentUser;
            // Users with status "L" may only send a few command types
            if (order != null && "L".equals(order.getStatus())) {
                // Codes 401, 402, 432, 465 and 417 pass; any other code returns false with nothing
                // sent or queued.
                if (command != 401 && command != 402 && command != 432 && command != 465 && command != 417) {
                    return false;
                }
                // For 401 and 402 the caller's payload is discarded and replaced by
                // status-userId-targetId, so user 7 writing to target 12 sends "L-7-12".
                if (command == 401 || command == 402) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(appSession.currentUser.getStatus());
                    sb.append("-");
                    sb.append(appSession.currentUser.getUserId());
                    sb.append("-");
                    sb.append(targetId);
                    payload = sb.toString();
                }
            }
            String message = payload;
            // The task handler's context must be a MainActivity; otherwise the cast throws, the
            // catch logs it and false is returned.
            WebSocket webSocket = ((MainActivity) TaskHandler.getInstance().context).getWebSocket();
            if (webSocket.isConnected()) {
                // The command code travels as decimal text, so 401 is sent as "401".
                webSocket.send(targetId, message, String.valueOf(command), "", messageId, null, 400);
                return true;
            }
            // When offline, the user is told and the socket reconnects with a callback carrying
            // the same message id, so the resend on connect reuses that id. activity must be
            // non-null here.
            this.activity.showSnackBar(AppUtils.getString(2131952103));
            webSocket.connect(new ShareTaskCallback(this, webSocket, targetId, message, command, messageId));
            return false;
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
        return false;
    }

    // A message left for the broadcast under its id before the screen existed; shown once, null when none waits.
    public final void showPendingMessage(String message) { if (message != null) { this.activity.showSnackBar(message); } }

    /**
     * Of all the send methods here, only this one's code, 401, passes the status "L" gate, and
     * then its text is replaced as sendOrQueue shows. Like the other screen-based sends, it reads
     * the target id outside sendToServer's try, so a null screen or session throws straight to the
     * caller.
     */
    public final void sendMessage(String message) {
        sendToServer(this.screen.session.getUserId(), message, 401);
    }

    /**
     * Sends message unchanged with code 446, which is not on the "L" allow list.
     */
    public final void sendStatus(String message) {
        sendToServer(this.screen.session.getUserId(), message, 446);
    }

    /**
     * Payload is enabled|selfId|startDelay|params with an optional |streamParams. For example
     * enabled=true, self 55, startDelay=3, params "hi" and streamParams null give "true|55|3|hi".
     */
    public final void sendLiveMessage(Long streamId, boolean enabled, String params, long startDelay, String streamParams) {
        String paramsSuffix;
        StringBuilder sb = new StringBuilder();
        sb.append(String.valueOf(enabled));
        sb.append("|");
        sb.append(String.valueOf(this.screen.session.getUserId()));
        sb.append("|");
        sb.append(startDelay);
        sb.append("|");
        sb.append(params);
        // A non-null but empty streamParams still adds a trailing '|', turning the example above
        // into "true|55|3|hi|".
        if (streamParams == null) {
            paramsSuffix = "";
        } else {
            paramsSuffix = "|".concat(streamParams);
        }
        sb.append(paramsSuffix);
        sendToServer(streamId, sb.toString(), 409);
    }

    /**
     * Payload is "2|giftData|" followed by tagged values. rcvid is left out when receiverId is null,
     * and a null extraTags adds nothing. With giftData "a", count=5, giftType=1 and receiverId null it is
     * "2|a|<gcnt>5</gcnt><gtype>1</gtype>".
     */
    public final void sendGiftCount(Long targetId, Long receiverId, String giftData, int count, int giftType, String extraTags) {
        String receiverTag;
        StringBuilder sb = new StringBuilder();
        sb.append("2|");
        sb.append(giftData);
        sb.append("|");
        sb.append("<gcnt>");
        sb.append(count);
        sb.append("</gcnt>");
        // extraTags lands between </gcnt> and the receiver tag, so extraTags "<x>1</x>" with
        // receiverId 9 ends the payload with
        // <gcnt>5</gcnt><x>1</x><rcvid>9</rcvid><gtype>1</gtype>.
        sb.append(extraTags == null ? "" : extraTags);
        if (receiverId == null) {
            receiverTag = "";
        } else {
            StringBuilder sb2 = new StringBuilder();
            sb2.append("<rcvid>");
            sb2.append(receiverId);
            sb2.append("</rcvid>");
            receiverTag = sb2.toString();
        }
        sb.append(receiverTag);
        sb.append("<gtype>");
        sb.append(giftType);
        sb.append("</gtype>");
        sendToServer(targetId, sb.toString(), 404);
    }

    /**
     * Payload is userId|parentId|name|creatorId, sent with code 420. A null Long is appended as "null". name must not
     * contain '|' or the fields shift for anyone splitting on it.
     */
    public final void sendPrivateRequest(Long userId, Long parentId, Long creatorId, String name) {
        // name is appended before creatorId even though it is the last parameter: userId 1,
        // parentId 2, creatorId 3 and name "Bo" give "1|2|Bo|3".
        StringBuilder sb = new StringBuilder();
        sb.append(userId);
        sb.append("|");
        sb.append(parentId);
        sb.append("|");
        sb.append(name);
        sb.append("|");
        sb.append(creatorId);
        sendToServer(this.screen.session.getUserId(), sb.toString(), 420);
    }

    /**
     * Payload is userId|senderName|name with code 418. The same '|' rule applies to both strings.
     */
    public final void sendInvite(Long userId, String senderName, String name) {
        StringBuilder sb = new StringBuilder();
        // userId 4, senderName "Al" and name "Bo" give "4|Al|Bo".
        sb.append(userId);
        sb.append("|");
        sb.append(senderName);
        sb.append("|");
        sb.append(name);
        sendToServer(this.screen.session.getUserId(), sb.toString(), 418);
    }

    /**
     * Sends message unchanged with code 442; needs screen and its session.
     */
    public final void sendRequestUpdate(String message) {
        sendToServer(this.screen.session.getUserId(), message, 442);
    }

    /**
     * Builds the same userId|parentId|name|creatorId payload as sendPrivateRequest but sends it
     * with code 421; name must likewise contain no '|'.
     */
    public final void sendAcceptRequest(Long userId, Long parentId, Long creatorId, String name) {
        StringBuilder sb = new StringBuilder();
        sb.append(userId);
        sb.append("|");
        sb.append(parentId);
        sb.append("|");
        sb.append(name);
        sb.append("|");
        sb.append(creatorId);
        sendToServer(this.screen.session.getUserId(), sb.toString(), 421);
    }

    /**
     * Payload is l|l2|str|j with code 426: the string goes third and the long last, so 1, 2, 30
     * and "x" give "1|2|x|30"; str must not contain '|'.
     */
    public final void sendTimeUpdate(Long l, Long l2, long j, String str) {
        StringBuilder sb = new StringBuilder();
        sb.append(l);
        sb.append("|");
        sb.append(l2);
        sb.append("|");
        sb.append(str);
        sb.append("|");
        sb.append(String.valueOf(j));
        sendToServer(this.screen.session.getUserId(), sb.toString(), 426);
    }

    /**
     * Sends message unchanged with code 443; needs screen and its session.
     */
    public final void sendCloseRequest(String message) {
        sendToServer(this.screen.session.getUserId(), message, 443);
    }

    /**
     * Reads the <bmdl> section, stores the parsed members on screen.room and shows up to three
     * profile rows for them; a null payload or an empty section changes nothing.
     */
    public static void showTopThumbnails(ChatCommandHandler handler, String payload) {
        if (payload != null) {
            String memberList = AppUtils.extractTag(payload, "<bmdl>");
            if (!AppUtils.isEmpty(memberList)) {
                LiveBroadcastScreen screen = handler.screen;
                try {
                    if (!AppUtils.isEmpty(memberList)) {
                        ArrayList members = ActivityActionHandler.parseMembers(memberList);
                        screen.room.setMembers(members);
                        LinearLayout linearLayout = (LinearLayout) screen.activity.findViewById(2131362685);
                        // Disabling only the DISAPPEARING transition lets rows and the container
                        // vanish at once, while appearing changes still animate.
                        LayoutTransition layoutTransition = new LayoutTransition();
                        layoutTransition.disableTransitionType(LayoutTransition.DISAPPEARING);
                        linearLayout.setLayoutTransition(layoutTransition);
                        // An empty parsed list hides the whole container but still reaches
                        // updateLayout below.
                        if (CollectionUtils.isEmpty(members)) {
                            linearLayout.setVisibility(View.GONE);
                        } else {
                            View firstRow = screen.activity.findViewById(2131362688);
                            View secondRow = screen.activity.findViewById(2131362689);
                            View thirdRow = screen.activity.findViewById(2131362690);
                            ImageView firstImage = (ImageView) screen.activity.findViewById(2131362682);
                            ImageView secondImage = (ImageView) screen.activity.findViewById(2131362683);
                            ImageView thirdImage = (ImageView) screen.activity.findViewById(2131362684);
                            // Each size hides the rows it does not fill. Four or more members
                            // match none of these branches, so no row is rebound, yet the
                            // container is still made visible.
                            if (members.size() == 1) {
                                screen.bindProfileRow((Member) members.get(0), firstRow, firstImage);
                                secondRow.setVisibility(View.GONE);
                                thirdRow.setVisibility(View.GONE);
                            }
                            if (members.size() == 2) {
                                screen.bindProfileRow((Member) members.get(0), firstRow, firstImage);
                                screen.bindProfileRow((Member) members.get(1), secondRow, secondImage);
                                thirdRow.setVisibility(View.GONE);
                            }
                            if (members.size() == 3) {
                                screen.bindProfileRow((Member) members.get(0), firstRow, firstImage);
                                screen.bindProfileRow((Member) members.get(1), secondRow, secondImage);
                                screen.bindProfileRow((Member) members.get(2), thirdRow, thirdImage);
                            }
                            if (linearLayout.getVisibility() == View.GONE) {
                                linearLayout.setVisibility(View.VISIBLE);
                            }
                        }
                        // Runs after both the empty and the non-empty outcome, but is skipped when
                        // anything above throws, since the catch only logs.
                        screen.getGuestListController().updateLayout();
                        return;
                    }
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
            }
        }
    }

    /**
     * Follows the showTopThumbnails pattern for the <bdsl> section, stored on screen.members, with
     * a text view per row and a position passed to bindGiftRow; unlike that method, this one does
     * not call updateLayout.
     */
    public static void showSideList(ChatCommandHandler handler, String payload) {
        if (payload != null) {
            String memberList = AppUtils.extractTag(payload, "<bdsl>");
            if (!AppUtils.isEmpty(memberList)) {
                LiveBroadcastScreen screen = handler.screen;
                try {
                    if (!AppUtils.isEmpty(memberList)) {
                        screen.members = ActivityActionHandler.parseMembers(memberList);
                        LinearLayout linearLayout = (LinearLayout) screen.activity.findViewById(2131362974);
                        LayoutTransition layoutTransition = new LayoutTransition();
                        layoutTransition.disableTransitionType(LayoutTransition.DISAPPEARING);
                        linearLayout.setLayoutTransition(layoutTransition);
                        if (CollectionUtils.isEmpty(screen.members)) {
                            linearLayout.setVisibility(View.GONE);
                            return;
                        }
                        View firstRow = screen.activity.findViewById(2131362975);
                        View secondRow = screen.activity.findViewById(2131362976);
                        View thirdRow = screen.activity.findViewById(2131362977);
                        ImageView firstImage = (ImageView) screen.activity.findViewById(2131362971);
                        ImageView secondImage = (ImageView) screen.activity.findViewById(2131362972);
                        ImageView thirdImage = (ImageView) screen.activity.findViewById(2131362973);
                        TextView firstText = (TextView) screen.activity.findViewById(2131362978);
                        TextView secondText = (TextView) screen.activity.findViewById(2131362979);
                        TextView thirdText = (TextView) screen.activity.findViewById(2131362980);
                        // Separate running positions for "M" entries and the rest
                        int maleIndex;
                        int otherIndex;
                        // A single member is bound at position 0 whatever its city.
                        if (screen.members.size() == 1) {
                            Member member = (Member) screen.members.get(0);
                            maleIndex = "M".equals(member.getCity()) ? 1 : 0;
                            otherIndex = maleIndex ^ 1;
                            screen.bindGiftRow(member, firstRow, firstImage, firstText, 0);
                            secondRow.setVisibility(View.GONE);
                            thirdRow.setVisibility(View.GONE);
                        } else {
                            maleIndex = 0;
                            otherIndex = 0;
                        }
                        // Positions count separately for city "M" and for everything else, both
                        // starting at 0: ["M","F"] gives 0 and 0, ["M","M"] gives 0 and 1, and
                        // ["F","M","F"] gives 0, 0 and 1.
                        if (screen.members.size() == 2) {
                            Member member = (Member) screen.members.get(0);
                            int firstPosition;
                            if ("M".equals(member.getCity())) {
                                firstPosition = maleIndex;
                                maleIndex++;
                            } else {
                                firstPosition = otherIndex;
                                otherIndex++;
                            }
                            screen.bindGiftRow(member, firstRow, firstImage, firstText, firstPosition);
                            Member member2 = (Member) screen.members.get(1);
                            int secondPosition;
                            if ("M".equals(member2.getCity())) {
                                secondPosition = maleIndex;
                                maleIndex++;
                            } else {
                                secondPosition = otherIndex;
                                otherIndex++;
                            }
                            screen.bindGiftRow(member2, secondRow, secondImage, secondText, secondPosition);
                            thirdRow.setVisibility(View.GONE);
                        }
                        if (screen.members.size() == 3) {
                            Member member = (Member) screen.members.get(0);
                            int firstPosition;
                            if ("M".equals(member.getCity())) {
                                firstPosition = maleIndex;
                                maleIndex++;
                            } else {
                                firstPosition = otherIndex;
                                otherIndex++;
                            }
                            screen.bindGiftRow(member, firstRow, firstImage, firstText, firstPosition);
                            Member member2 = (Member) screen.members.get(1);
                            int secondPosition;
                            if ("M".equals(member2.getCity())) {
                                secondPosition = maleIndex;
                                maleIndex++;
                            } else {
                                secondPosition = otherIndex;
                                otherIndex++;
                            }
                            screen.bindGiftRow(member2, secondRow, secondImage, secondText, secondPosition);
                            // The third position is read without incrementing, since no member
                            // follows it.
                            screen.bindGiftRow((Member) screen.members.get(2), thirdRow, thirdImage, thirdText,
                                    "M".equals(((Member) screen.members.get(2)).getCity()) ? maleIndex : otherIndex);
                        }
                        // The container is made visible only if it was GONE; four or more members
                        // bind no row but still reach this step.
                        if (linearLayout.getVisibility() == View.GONE) {
                            linearLayout.setVisibility(View.VISIBLE);
                            return;
                        }
                    }
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
            }
        }
    }

    /**
     * Replaces the message adapter's items with members parsed from the <history> section and
     * refreshes the list. Each <action> entry becomes one Member; a batch with no entries, or a
     * null adapter, leaves the adapter untouched.
     */
    public static void showHistory(ChatCommandHandler handler, String payload) {
        if (payload != null) {
            String history = AppUtils.extractTag(payload, "<history>");
            if (!AppUtils.isEmpty(history)) {
                ChatOverlayPanel panel = handler.screen;
                if (history != null) {
                    try {
                        ArrayList list = new ArrayList<>();
                        int index = 0;
                        int end = 0;
                        // Each entry is wrapped in <action>...</action>
                        while (true) {
                            // The search resumes from the previous closing tag, so entries are
                            // read in order and any text between them is ignored. Every <action>
                            // needs a matching </action>.
                            int start = history.indexOf("<action>", end);
                            if (start == -1) {
                                break;
                            }
                            // 8 is the length of "<action>", so start points at the entry's first
                            // character: for "<action>ab</action>", start is 8, end is 10 and the
                            // entry is "ab".
                            start += 8;
                            end = history.indexOf("</action>", start);
                            // This indexOf starts at end itself, so it returns end again and the
                            // entry is exactly the text between the tags.
                            String action = history.substring(start, history.indexOf("</action>", end));
                            Member member = new Member();
                            String historyId = AppUtils.extractTag(action, "<bhid>");
                            // Optional numeric tags such as <bhid>, <bhppid> and <bhpaid> are
                            // parsed only when non-empty, so a missing tag leaves the member's
                            // default.
                            if (!AppUtils.isEmpty(historyId)) {
                                member.setHistoryId(Long.parseLong(historyId));
                            }
                            // <bhpid> is required and must be numeric. A missing or bad value
                            // throws, the catch logs it, and the whole batch is dropped, because
                            // items are assigned only after the loop.
                            member.setJoinedAt(Long.parseLong(AppUtils.extractTag(action, "<bhpid>")));
                            member.setCity(AppUtils.extractTag(action, "<bhsex>"));
                            member.setName(AppUtils.extractTag(action, "<bhname>"));
                            String message = AppUtils.extractTag(action, "<bhmsg>");
                            if (message != null) {
                                member.setAddress(message.trim());
                            }
                            String updatedId = AppUtils.extractTag(action, "<bhppid>");
                            if (!AppUtils.isEmpty(updatedId)) {
                                member.setUpdatedAt(Long.parseLong(updatedId));
                            }
                            String pointsId = AppUtils.extractTag(action, "<bhpaid>");
                            if (!AppUtils.isEmpty(pointsId)) {
                                member.setPoints(Long.parseLong(pointsId));
                            }
                            member.setCountry(AppUtils.extractTag(action, "<bhgf>"));
                            member.setSignature(AppUtils.extractTag(action, "<bhage>"));
                            member.setBio(AppUtils.extractTag(action, "<bhcity>"));
                            member.setCountryCode(AppUtils.extractTag(action, "<bhccode>"));
                            member.setPhone(AppUtils.extractTag(action, "<bhcoi>"));
                            member.setStatus(AppUtils.extractTag(action, "<bhmship>"));
                            String favorite = AppUtils.extractTag(action, "<bmhfav>");
                            // Only the exact text "true" sets muted; any other value leaves the
                            // member's default.
                            if (!AppUtils.isEmpty(favorite) && "true".equals(favorite)) {
                                member.setMuted(true);
                            }
                            member.setEmail(AppUtils.extractTag(action, "<bhbla>"));
                            list.add(member);
                        }
                        if (list.size() > 0) {
                            // The entries are copied into a fresh array that replaces items
                            // outright, so the previous contents are discarded rather than merged.
                            Member[] members = new Member[list.size()];
                            Iterator iterator = list.iterator();
                            while (iterator.hasNext()) {
                                members[index] = (Member) iterator.next();
                                index++;
                            }
                            StreamListAdapter adapter = panel.messageAdapter;
                            if (adapter != null) {
                                adapter.items = members;
                                panel.refreshList(true);
                                return;
                            }
                        }
                        return;
                    } catch (Exception e) {
                        CrashReporter.instance.logError(e, true);
                    }
                }
            }
        }
    }

    /**
     * Acts only when the <bmfav> tag is exactly "true": it marks member muted, runs a dispatcher
     * task for it on the gift animator, and flags the panel when the member is the current user.
     */
    public static void showFavorite(ChatCommandHandler handler, String payload, Member member) {
        if (payload != null) {
            String favorite = AppUtils.extractTag(payload, "<bmfav>");
            if (!AppUtils.isEmpty(favorite) && "true".equals(favorite)) {
                ChatOverlayPanel panel = handler.screen;
                member.setMuted(true);
                LiveGiftAnimator scheduler = panel.giftAnimator;
                try {
                    Long localId = member.getLocalId();
                    // A member without a local id gets one from DateUtils.generateId() and keeps
                    // it, so repeated favorites for the same member reuse one key in
                    // pendingThreads. The new thread is stored under that key, and runNextThread
                    // is then asked to run it.
                    if (localId == null) {
                        localId = DateUtils.generateId();
                        member.setLocalId(localId);
                    }
                    scheduler.pendingThreads.put(localId, new Thread(new TaskDispatcher((Object) scheduler, (Object) member, 27)));
                    scheduler.runNextThread(localId);
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                // This check sits outside the try, so AppSession's currentUser and its user id
                // must be non-null here, or the exception leaves the method; the member is matched
                // by joinedAt.
                if (AppSession.instance.currentUser.getUserId().equals(member.getJoinedAt())) {
                    panel.selfFavorited = true;
                }
            }
        }
    }

}
