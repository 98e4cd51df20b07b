/*
 * Runs as an Android bound service that keeps one socket connection to the chat server, turns
 * received JSON text into screen updates, in-app alerts and WebRTC call signalling, and builds and
 * sends outgoing chat messages. connect builds the endpoint URL from the session's profile and
 * current user and starts a WebSocketClient, throttled by lastAttemptTime and reconnectDelayMs.
 * handleMessage takes one received text and dispatches on its mtype: four signalling values go to
 * the media-call branch, and everything else is a chat payload whose tagged chatMsg, mainly its
 * <pt> type and <st> subtype, picks the action. Outgoing text goes through send, which wraps a
 * tagged payload in a JSON envelope and passes it to queueAndSend; messageQueue records it, and
 * sendFrame writes it as one frame when the socket is open. Alerts for conversations not on screen
 * are grouped in ActionDispatcher.pendingQueue while holding
 * MainActivity.appState.actionDispatcher as the lock.
 */
package com.mobile.eris.socket;

import app.callback.ActionCallback;

import app.streaming.mux.TaskHandler;

import app.media2.CallConnection;
import app.media2.CallToggleTask;
import app.media2.MediaCall;
import app.media2.CallViewManager;

import app.deviceinfo.AppUtils;
import app.deviceinfo.DateUtils;
import app.deviceinfo.CrashReporter;

import app.ui.DeferredActionRunnable;
import app.ui.MessageListController;
import app.ui.ChatInputPanel;
import app.ui.TabController;

import app.net2.ServerResponseHandler;

import app.chat.socket.ChatActionTask;
import app.chat.socket.MessageQueue;
import app.chat.socket.PendingMessage;
import app.chat.socket.ReactionNotifyTask;
import app.chat.socket.WebSocketClient;
import app.chat.socket.SendMessageTask;
import app.chat.socket.LocalBinder;

import app.dialogs.AppDialogs;
import app.dialogs.NotificationHelper;

import app.billing.PaymentManager;
import app.billing.PaymentRequestTask;

import R.ActivityActionHandler;
import R.ServerEventTask;
import R.ChatCommandHandler;
import R.StreamTabController;
import R.LiveBroadcastPresenter;
import R.ChatOverlayPanel;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.mobile.eris.activity.ChatActivity;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.activity.LiveVideoEndActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.activity.MediaCallActivity;
import com.mobile.eris.activity.WebPaymentActivity;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.PhotoShareCallback;
import com.mobile.eris.activity.ChatUpdateRunnable;
import com.mobile.eris.model.ProfileBundle2;
import com.mobile.eris.model.Post;
import com.mobile.eris.model.Order;
import com.mobile.eris.model.ItemPayload;
import com.mobile.eris.profile.UpdateUserFragment;

import app.ui4.ActivityTracker;
import app.ui4.AppSession;
import app.ui4.LoadCallback;
import app.ui4.PrefsHolder;

import app.effect.DialogController;

import app.storage.ImageLoader;

import app.error.FrameException;
import app.error.WrappedRuntimeException;

import app.dispatch.TaskDispatcher;

import app.gifts.ActionDispatcher;

import app.dialog.AppTask;

import config2.AppConfig;

import app.wsclient.SocketClient;
import app.wsconn.SocketConnection;
import app.wsdraft.SocketDraft;
import app.wsframe.DataFrame;
import app.wsutil.Charsets;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.charset.CodingErrorAction;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;

/**
 * Bound Android service. onBind hands every client the same binder, and onStartCommand returns 1,
 * which is Service.START_STICKY, so the system recreates the service after killing it.
 */
public class WebSocket extends Service {

    public static final int NO_FLAGS = 0;
    /**
     * Call state for WebRTC signalling, created by handleMessage on the first call-related message
     * and then reused for all later calls, so it carries over from one call to the next.
     */
    public MediaCall mediaCall;
    /**
     * Told by handleMessage about every type-200 server reply, with the parsed result and the
     * message id; while null, those replies are still processed but nobody is told.
     */
    public PhotoShareCallback callback;
    /**
     * Replaced by connect on each real connection attempt, so it holds the callback of the latest
     * attempt, for example the ActionCallback that send(JSONObject) builds around its JSON when
     * the socket is closed. A throttled connect leaves the previous callback in place.
     */
    public LoadCallback loadCallback;
    /**
     * Current client; null before the first connect and after disconnect. A non-null client alone
     * does not mean connected, since isConnected also needs its connection to report open.
     */
    public SocketClient socketClient = null;
    /**
     * Given to every client that binds, so all of them reach this one service object.
     */
    public final LocalBinder binder = new LocalBinder(this);
    /**
     * Time of the last connection attempt in DateUtils milliseconds. Null lets connect try at
     * once; disconnect clears it, so an explicit disconnect also lifts the throttle.
     */
    public Long lastAttemptTime = null;
    /**
     * Minimum gap between connection attempts, fixed to 15000 ms in the constructor. With an
     * attempt at t = 0, a connect at t = 10000 does nothing and one at t = 15000 or later tries
     * again.
     */
    public final long reconnectDelayMs;
    /**
     * Created the first time a broadcast event with code 402 from another user has to be answered
     * to the server, then reused for every later answer.
     */
    public ChatCommandHandler commandHandler;
    /**
     * Last AppUtils.getInfo text seen by send for priority-400 messages; it lets send attach that
     * text only when it changed or for reply subtypes.
     */
    public String lastInfo;
    /**
     * Records outgoing messages. queueAndSend adds every message sent through it, and
     * handleMessage flags entries as discarded when the server replies, holding messageQueue.lock
     * while it does.
     */
    public final MessageQueue messageQueue;

    /**
     * Fixes the reconnect delay and builds the queue before any method can run. The lock object
     * created here is the one handleMessage synchronizes on.
     */
    public WebSocket() {
        reconnectDelayMs = 15000L;
        commandHandler = null;
        lastInfo = null;
        MessageQueue queue = new MessageQueue();
        queue.lock = new Object();
        queue.toRemove = new ArrayList<>();
        messageQueue = queue;
    }

    /**
     * Queues an in-app alert for MainActivity, grouped by sender and alert type with a running count.
     */
    public static void enqueueNotification(String chatMsg, Long senderId, String senderName, int messageType) {
        ((MainActivity) TaskHandler.getInstance().context).getClass();
        // The search for an existing entry and the insert of a new one happen under one lock. Any
        // caller locking the same dispatcher object therefore cannot interleave, and two alerts
        // for one key cannot create two entries.
        synchronized (MainActivity.appState.actionDispatcher) {
            try {
                // Skip when in-app alerts are disabled
                if ("false".equals(PrefsHolder.getInstance().appParams.cache.store.getString("NOTIFY_INSIDE_ALERTS"))) {
                    return;
                }
                Map<String, Map> msgMap = null;
                String type = null;
                String messageKey = null;
                // Message types map to alert categories: 47, 41 and 0 are messages, 48 a comment,
                // 50 a visitor, 52 a photo like, 46 an interest, 44 a gift and 35 a reaction. Any
                // other type, for example 45, queues nothing.
                if (messageType == 47 || messageType == 41 || messageType == 0) {
                    type = "TYPE_MESSAGE";
                } else if (messageType == 48) {
                    type = "TYPE_COMMENT";
                } else if (messageType == 50) {
                    type = "TYPE_VISITOR";
                } else if (messageType == 52) {
                    type = "TYPE_PHOTO_LIKE";
                } else if (messageType == 46) {
                    type = "TYPE_INTEREST";
                } else if (messageType == 44) {
                    type = "TYPE_GIFT";
                } else if (messageType == 35) {
                    type = "TYPE_REACTION";
                }
                if (type == null) {
                    return;
                }
                // The key joins sender and category. Sender 12 with type 44 gives "12|TYPE_GIFT",
                // so a gift and a message from the same sender are counted in separate entries.
                messageKey = senderId + "|" + type;
                // Try to get the value for this message key
                for (Map map : (LinkedBlockingQueue<Map>) ActionDispatcher.pendingQueue) {
                    // A map created here holds a single key, so the first map in the queue that
                    // contains this key is the entry to update.
                    if (map.get(messageKey) != null) {
                        msgMap = map;
                        break;
                    }
                }
                // A missing <grpId> is stored as an empty string, so every entry carries a groupId
                // value.
                String groupId = AppUtils.extractTag(chatMsg, "<grpId>");
                if (AppUtils.isEmpty(groupId)) {
                    groupId = "";
                }
                Map<String, String> inner_value = null;
                // No queued entry for this key yet, create one
                if (msgMap == null) {
                    // A first alert for this key starts at count "1" and goes to the end of the
                    // queue.
                    msgMap = new HashMap<String, Map>();
                    inner_value = new HashMap<String, String>();
                    inner_value.put("count", "1");
                    msgMap.put(messageKey, inner_value);
                    ActionDispatcher.pendingQueue.add(msgMap);
                } else {
                    // An existing entry keeps its place in the queue; only its count and latest
                    // fields change. Two messages from sender 12 leave one entry with count "2"
                    // and the second message's text.
                    inner_value = (Map<String, String>) msgMap.get(messageKey);
                    // Increase the counter of the existing entry
                    if (inner_value.get("count") != null) {
                        // The count is stored as a string, so each increment parses it and writes
                        // it back: "3" becomes "4". A non-numeric count throws here and is
                        // reported by the catch below.
                        Integer count = Integer.parseInt(inner_value.get("count")) + 1;
                        inner_value.put("count", String.valueOf(count));
                    }
                }
                // Text, sender name and group are written on every call, so the entry always shows
                // the latest alert for its sender and category.
                String messageText = AppUtils.extractTag(chatMsg, "<msg>");
                inner_value.put("msg", messageText);
                inner_value.put("fromName", senderName);
                inner_value.put("groupId", groupId);
            } catch (Throwable e) {
                CrashReporter.instance.logError(e, true);
            }
        }
    }

    /**
     * Starts a new connection only when none is open, the throttle allows it, and the session has
     * both userProfile and currentUser. Otherwise it returns without doing anything and without
     * storing the callback.
     */
    public final void connect(LoadCallback callback) {
        // The open check runs once without the lock to return fast, then again inside the lock so
        // two threads passing the first check do not both open a socket.
        if (!this.isConnected()) {
            synchronized (this) {
                try {
                    if ((lastAttemptTime == null || DateUtils.currentTimeMillis() - lastAttemptTime >= reconnectDelayMs) && !this.isConnected()) {
                        AppSession session = AppSession.instance;
                        if (session.userProfile != null && session.currentUser != null) {
                            // Closing any client that is not open keeps at most one client per
                            // service. disconnect also clears lastAttemptTime, which is set again
                            // two lines below.
                            this.disconnect();
                            this.loadCallback = callback;
                            // The timestamp is set before the URL is built, so an attempt that
                            // fails later still counts for the throttle.
                            lastAttemptTime = DateUtils.currentTimeMillis();
                            // With no session token, the current time in milliseconds fills that
                            // segment of the URL path.
                            String token = session.sessionToken;
                            if (token == null) {
                                token = String.valueOf(DateUtils.currentTimeMillis());
                            }

                            // the settings' webSocketUrl (headline), the socket host
                            String url = session.userProfile.getHeadline()
                                    + "/liveStream/"
                                    + session.currentUser.getId()
                                    + "/" + session.currentUser.getSex()
                                    + "/true/am/"
                                    + token
                                    + "/"
                                    + session.currentUser.getAuthKey();
                            // The URL has the form
                            // <headline>/liveStream/<userId>/<sex>/true/am/<token>/<authKey>; user
                            // 7 with token abc and key k gives
                            // <headline>/liveStream/7/<sex>/true/am/abc/k. new URI throws on
                            // illegal characters, and the catch below reports that.
                            URI uri = new URI(url);
                            SocketDraft draft = new SocketDraft();
                            socketClient = new WebSocketClient(this, uri, draft);
                            // The client is stored before it starts, so isConnected sees it at
                            // once but returns false until its connection is open.
                            socketClient.startConnection();
                        }
                    }
                } catch (Throwable e) {
                    // Failures are only reported. When the timestamp was already set, the next
                    // attempt still waits out the full delay.
                    CrashReporter.instance.logError(e, true);
                }

            }
        }
    }

    /**
     * Closes and drops the current client. With no client it does nothing and leaves
     * lastAttemptTime as it is; if close throws, the client stays referenced and the throttle
     * stays set.
     */
    public final void disconnect() {
        try {
            SocketClient client = this.socketClient;
            if (client != null) {
                client.close();
                this.socketClient = null;
                lastAttemptTime = null;
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, false);
        }

    }

    public final boolean isConnected() {
        SocketClient client = this.socketClient;
        // Needs both a client and an open connection; a client that is still connecting counts as
        // not connected.
        return client != null && client.connection.isOpen();
    }

    /**
     * Parses one received text and routes it. Throws JSONException when the text is not JSON,
     * lacks mtype, or is a chat message without chatMsg. Number parsing errors on required tags
     * also leave the method unhandled.
     */
    public final void handleMessage(String message) throws JSONException {
        // Set once an alert has been queued for this message, so the catch-all check for types 41
        // to 52 at the end does not queue it a second time.
        boolean alertQueued = false;
        String data = message;
        if (!AppUtils.isEmpty(message)) {
            // Reverses the apostrophe escaping that send applies to its payload, so single quotes
            // inside chatMsg come back as written.
            data = message.replaceAll("&apos;", "'");
        }

        JSONObject receivedJson = new JSONObject(data);
        // Anything other than createAnswer, createOffer, onicecandidate and mediaCall is handled
        // as a chat payload.
        if (!"createAnswer".equals(receivedJson.getString("mtype")) && !"createOffer".equals(receivedJson.getString("mtype")) && !"onicecandidate".equals(receivedJson.getString("mtype")) && !"mediaCall".equals(receivedJson.getString("mtype"))) {
            String chatMsg = receivedJson.getString("chatMsg");
            String fromPid = AppUtils.extractTag(chatMsg, "<fp>");
            String toPid = AppUtils.extractTag(chatMsg, "<tp>");
            // A sender or target id of -1 drops the message before any numeric parsing.
            if ("-1".equals(fromPid) || "-1".equals(toPid)) {
                return;
            }

            String fromName = AppUtils.extractTag(chatMsg, "<name>");
            String msgStr = AppUtils.extractTag(chatMsg, "<msg>");
            String messageSex = AppUtils.extractTag(chatMsg, "<sex>");
            String st = AppUtils.extractTag(chatMsg, "<st>");
            String sb = AppUtils.extractTag(chatMsg, "<sb>");
            String messageId = AppUtils.extractTag(chatMsg, "<id>");
            // These parses throw on a missing or non-numeric <pt>, <id>, <fp> or <tp>. The
            // exception is not caught here and leaves handleMessage.
            int messageType = Integer.parseInt(AppUtils.extractTag(chatMsg, "<pt>"));
            Long finalMessageId = Long.parseLong(messageId);
            Long fromId = Long.parseLong(fromPid);
            Long toId = Long.parseLong(toPid);
            // A message whose text is exactly SystemMessage is ignored unless its type is 31 or
            // 101.
            if (!"SystemMessage".equals(msgStr) || messageType == 31 || messageType == 101) {
                // Decides whether the foreground screen shows the conversation this message
                // belongs to. A group chat needs a matching <grpId> and, except for type 104, a
                // sender other than the current user; a one-to-one chat needs its contact id to
                // equal the sender.
                BaseActivity curActivity = ActivityTracker.getTopActivity();
                boolean isCurrentRoomActivity = false;
                if (curActivity != null && curActivity.getClass().getName().equals(ChatActivity.class.getName())) {
                    isCurrentRoomActivity = true;
                    ChatActivity chatActivity = (ChatActivity) curActivity;
                    if (chatActivity.isGroup()) {
                        Long grpId = null;
                        if (chatMsg != null) {
                            String tmpStr_ = AppUtils.extractTag(chatMsg, "<grpId>");
                            if (!AppUtils.isEmpty(tmpStr_)) {
                                grpId = Long.parseLong(tmpStr_);
                            }
                        }

                        // && binds tighter than ||, so this reads: the user's own message of any
                        // type but 104, or a different group. A missing <grpId> leaves grpId null,
                        // which never equals the group id.
                        if (AppSession.instance.currentUser.getId().equals(fromId) && messageType != 104
                                || !chatActivity.group.getId().equals(grpId)) {
                            isCurrentRoomActivity = false;
                        }
                    } else {
                        Order contact = chatActivity.contact;
                        boolean tmp_ = contact != null
                                && contact.getId() != null
                                && chatActivity.contact.getId().equals(fromId);
                        if (!tmp_) {
                            isCurrentRoomActivity = false;
                        }
                    }
                }
                // True when no screen of the app is in the foreground
                boolean wsSendBrowserNotification = ActivityTracker.getTopActivity() == null || ActivityTracker.getTopActivity().isPaused();
                // Error and live broadcast events
                if (messageType == 400) {
                    try {
                        if (!AppUtils.isEmpty(st)) {
                            // The subtype in <st> is the event code. An empty <st> skips the whole
                            // block; a non-numeric one is caught and reported below.
                            int messageCode = Integer.parseInt(st);
                            // Code 160 goes only to the live invitation selector and skips all
                            // broadcaster handling.
                            if (160 == messageCode) {
                                (new DialogController(ActivityTracker.getTopActivity())).getSelector().sendLiveInvitation(null, chatMsg, wsSendBrowserNotification);
                            } else {
                                String broadcasterId = AppUtils.extractTag(chatMsg, "<bsid>");
                                // Without a <bsid> broadcaster id the event is dropped.
                                if (!AppUtils.isEmpty(broadcasterId)) {
                                    Long broadcasterIdLong = Long.parseLong(broadcasterId);
                                    LiveVideoBroadcastActivity broadcastActivity = (LiveVideoBroadcastActivity) ActivityTracker.findActivity(LiveVideoBroadcastActivity.class);
                                    // Get current working broadcaster ID if the current user is in broadcast tab
                                    Long currentBroadcasterId = null;
                                    if (broadcastActivity != null && broadcastActivity.screen != null && broadcastActivity.screen.room != null) {
                                        currentBroadcasterId = broadcastActivity.screen.room.getBroadcasterId();
                                    }

                                    // Codes 413, 415 and 416 go to the stream tab presenter's
                                    // handler. Every other code is handled against the open
                                    // broadcast screen, if there is one.
                                    if (messageCode != 413 && messageCode != 416 && messageCode != 415) {
                                        // With no broadcast screen open, codes 424 and 427 become
                                        // a system notification. For 427 the message text is
                                        // inserted into the string resource; other codes with no
                                        // screen are not shown.
                                        if (broadcastActivity == null && (messageCode == 424 || messageCode == 427)) {
                                            String contentMessage = null;
                                            if (messageCode == 424) {
                                                contentMessage = AppUtils.getString(2131952048);
                                            } else if (messageCode == 427) {
                                                contentMessage = AppUtils.getString(2131952049, msgStr);
                                            }
                                            NotificationHelper.INSTANCE.broadcastNotification(null, chatMsg, "TYPE_BRODCASTING", null, fromName, fromId, contentMessage);
                                        } else if (broadcastActivity != null) {
                                            // User is in current room
                                            boolean isInCurrentRoom = broadcastActivity.screen != null && broadcastActivity.screen.room != null && broadcasterIdLong.equals(broadcastActivity.screen.room.getBroadcasterId());
                                            boolean needToUpdate = isInCurrentRoom;

                                            // The broadcast screen handles the event when it shows
                                            // the same broadcaster, or when the code is 409, 417
                                            // or 440 and the broadcaster id is the current user's
                                            // own id.
                                            boolean userBlockMe = (messageCode == 409 || messageCode == 417 || messageCode == 440)
                                                    && broadcasterIdLong.equals(AppSession.instance.currentUser.getId());
                                            needToUpdate = needToUpdate || userBlockMe;
                                            if (needToUpdate) {
                                                ChatOverlayPanel overlay = broadcastActivity.screen;
                                                if (overlay != null) {
                                                    ChatCommandHandler handler = overlay.chatCommandHandler;
                                                    // The ServerEventTask is posted to the UI thread of
                                                    // the handler's activity rather than run here, so
                                                    // the screen is changed only from that thread.
                                                    handler.activity.runOnUiThread(new ServerEventTask(handler, st, chatMsg, finalMessageId, fromId, toId, fromName, msgStr, messageSex));
                                                }
                                            }
                                        }
                                    } else {
                                        LiveBroadcastPresenter presenter = StreamTabController.INSTANCE.presenter;
                                        if (presenter != null) {
                                            ChatCommandHandler handler = presenter.promptHelper;
                                            if (handler != null) {
                                                handler.activity.runOnUiThread(new ServerEventTask(handler, st, chatMsg, finalMessageId, fromId, toId, fromName, msgStr, messageSex));
                                            }
                                        }
                                    }
                                    // isTopBackground is true when the foreground screen shows
                                    // this broadcaster, or when a broadcast screen finished at
                                    // most 5000 ms ago. With finishTime 1000, a check at 5500
                                    // passes and one at 6500 does not.
                                    BaseActivity topActivity = ActivityTracker.getTopActivity();
                                    boolean isTopBackground = false;
                                    if (topActivity instanceof LiveVideoBroadcastActivity) {
                                        ChatOverlayPanel overlay = ((LiveVideoBroadcastActivity) topActivity).screen;
                                        if (overlay != null) {
                                            if (overlay.room != null && broadcasterIdLong.equals(overlay.room.getBroadcasterId())) {
                                                isTopBackground = true;
                                            }
                                        }
                                    } else if (LiveVideoBroadcastActivity.finishTime != null
                                            && DateUtils.currentTimeMillis() - LiveVideoBroadcastActivity.finishTime <= 5000L) {
                                        isTopBackground = true;
                                    }
                                    // For code 402 sent by the broadcaster itself, a positive
                                    // <bvc> count opens LiveVideoEndActivity with the raw payload
                                    // and text. A count of 0, or no count, opens nothing.
                                    if (isTopBackground && messageCode == 402 && broadcasterIdLong.equals(fromId) && chatMsg != null) {
                                        String viewerCount = AppUtils.extractTag(chatMsg, "<bvc>");
                                        if (!AppUtils.isEmpty(viewerCount) && Integer.parseInt(viewerCount) > 0) {
                                            Intent showStatIntent = new Intent(topActivity, LiveVideoEndActivity.class);
                                            showStatIntent.putExtra("DATA", chatMsg);
                                            showStatIntent.putExtra("MSG", msgStr);
                                            topActivity.startActivity(showStatIntent);
                                        }
                                    }
                                    // If the current user is on this room, just ignore this message
                                    if (currentBroadcasterId != null && currentBroadcasterId.equals(broadcasterIdLong)) {
                                        return;
                                    }
                                    // Only reached when the current user is not in this
                                    // broadcaster's room. A 402 from someone else is answered
                                    // through commandHandler with empty text and code 402.
                                    if (messageCode == 402 && !AppSession.instance.currentUser.getId().equals(fromId)) {
                                        if (commandHandler == null) {
                                            this.commandHandler = new ChatCommandHandler();
                                        }
                                        this.commandHandler.sendToServer(broadcasterIdLong, "", 402);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Any parsing or screen error in the broadcast branch is reported, and the
                        // rest of the event is skipped.
                        CrashReporter.instance.logError(e, true);
                    }
                } else if (messageType == 750) {
                    try {
                        if (!AppUtils.isEmpty(msgStr)) {
                            // Type 750 shows <msg> as a toast for subtype 0 or as an error dialog
                            // for subtype 1. Other subtypes, or an empty text, show nothing.
                            if ("0".equals(st)) {
                                ActivityTracker.getTopActivity().showToast(msgStr);
                            } else if ("1".equals(st)) {
                                AppDialogs.INSTANCE.showError(msgStr);
                            }
                        }
                    } catch (Exception e) {
                        CrashReporter.instance.logError(e, true);
                    }
                } else if (messageType == 751) {
                    PaymentManager.INSTANCE.getClass();
                    // Type 751 shows its text the same way as 750. When the action field of <sb>
                    // is finish, it also stores the result field on PaymentRequestTask and closes
                    // a foreground WebPaymentActivity.
                    try {
                        if (!AppUtils.isEmpty(msgStr)) {
                            if ("0".equals(st)) {
                                ActivityTracker.getTopActivity().showToast(msgStr);
                            } else if ("1".equals(st)) {
                                AppDialogs.INSTANCE.showError(msgStr);
                            }
                        }
                        String paymentAction = AppUtils.getFieldValue(0, sb, "action");
                        if ("finish".equals(paymentAction)) {
                            String paymentResult = AppUtils.getFieldValue(0, sb, "result");
                            PaymentRequestTask.INSTANCE.resultParam = paymentResult;
                            BaseActivity topActivity = ActivityTracker.getTopActivity();
                            if (topActivity instanceof WebPaymentActivity) {
                                topActivity.finish();
                            }
                        }
                    } catch (Exception e) {
                        CrashReporter.instance.logError(e, true);
                    }
                } else if (messageType == 180) {
                    // Type 180 with subtype 181 updates only the conversation on screen: secured
                    // is true only when <csecured> is exactly "true", so any other value clears
                    // it.
                    if (String.valueOf(181).equals(st) && isCurrentRoomActivity) {
                        BaseActivity currentActivity = ActivityTracker.getTopActivity();
                        if (currentActivity instanceof ChatActivity) {
                            ChatActivity fragment = (ChatActivity) currentActivity;
                            boolean secured = "true".equals(AppUtils.extractTag(chatMsg, "<csecured>"));
                            fragment.secured = secured;
                            fragment.runOnUiThread(new ChatUpdateRunnable(fragment, Boolean.FALSE, secured, false));
                        }
                    }
                } else {
                    // Types 1 and 100 are folded into 0, so all three take the chat-message path
                    // and also use the message alert category.
                    if (messageType == 0 || messageType == 1 || messageType == 100) {
                        messageType = 0;
                    }
                    if (messageType == 0) {
                        // Subtype 81 marks a system line. It is shown in the open conversation but
                        // queues no alert and posts no SendMessageTask.
                        boolean isSystemMessage = String.valueOf(81).equals(st);

                        if (isCurrentRoomActivity) {
                            BaseActivity currentActivity = ActivityTracker.getTopActivity();
                            // The top activity is read again; if it is no longer a ChatActivity,
                            // processing stops here, including the read reply and the badge.
                            if (!(currentActivity instanceof ChatActivity)) {
                                return;
                            }

                            ChatActivity messageFragment = (ChatActivity) currentActivity;
                            messageFragment.runOnUiThread(new ChatActionTask(messageFragment, fromName, 0));
                            if (isSystemMessage) {
                                messageFragment.runOnUiThread(new AppTask(messageFragment, finalMessageId, msgStr, 6));
                            } else {
                                // The incoming message becomes a Post whose id also serves as its
                                // client id. It starts unseen with status P and reaches the screen
                                // through TaskDispatcher mode 21.
                                Post post = new Post();
                                post.setId(finalMessageId);
                                post.setSeen(false);
                                post.setClientId(finalMessageId);
                                post.setFromId(fromId);
                                post.setToId(toId);
                                post.setSubType(st);
                                post.setSubject(sb);
                                post.setStatus("P");
                                Order chatContact = new Order();
                                chatContact.setSex(messageSex);
                                chatContact.setId(fromId);
                                chatContact.setName(fromName);
                                // Group chats also carry the sender's age, city and country code
                                // from the <bage>, <bcity> and <bccode> tags that send writes
                                // inside <info>. Empty tags are skipped.
                                if(messageFragment.isGroup()){
                                    String stmp = AppUtils.extractTag(chatMsg, "<bage>");
                                    if(!AppUtils.isEmpty(stmp)){
                                        chatContact.setAge(Integer.parseInt(stmp));
                                    }
                                    stmp = AppUtils.extractTag(chatMsg, "<bcity>");
                                    if(!AppUtils.isEmpty(stmp)){
                                        chatContact.setCity(stmp);
                                    }
                                    stmp = AppUtils.extractTag(chatMsg, "<bccode>");
                                    if(!AppUtils.isEmpty(stmp)){
                                        chatContact.setCountryCode(stmp);
                                    }
                                }
                                post.setUser(chatContact);
                                post.setTitle(AppUtils.decodeText(msgStr));
                                post.setDate(DateUtils.now());
                                // For subtypes G and S whose text has an <img>, a numeric diamond
                                // attribute replaces the subject. This reads the attribute that
                                // send inserts for the same subtypes.
                                if (("G".equals(st) || "S".equals(st)) && msgStr != null && msgStr.contains("<img")) {
                                    String diamond = AppUtils.extractField(msgStr, "diamond");
                                    if (AppUtils.isValidNumber(diamond)) {
                                        post.setSubject(diamond);
                                    }
                                }
                                messageFragment.runOnUiThread(new TaskDispatcher(messageFragment, post, 21));
                            }
                            // While the app is in front, the sender gets a type 31 message with
                            // status R and the same message id. When the screen has a group role,
                            // it is added in an sb_gt tag.
                            if (!wsSendBrowserNotification) {
                                String tmpmsg = messageFragment.getGroupRole();
                                if (tmpmsg != null) {
                                    tmpmsg = ChatInputPanel.appendTagged(null, "sb_gt", tmpmsg);
                                }
                                this.send(fromId, "R", null, tmpmsg, finalMessageId, null, 31);
                            }
                        } else {
                            // For a conversation not on screen, an alert is queued only while the
                            // app is in front and the message is not a system line. The tab badge
                            // gets the decoded text either way.
                            if (!wsSendBrowserNotification && !isSystemMessage) {
                                // Enqueue the alert, MainActivity displays the queued ones
                                enqueueNotification(chatMsg, fromId, fromName, messageType);
                                alertQueued = true;
                            }
                            TabController.INSTANCE.updateBadge(AppUtils.decodeText(msgStr), fromId);
                        }

                        Activity topActivity = ActivityTracker.getTopActivity();
                        // Runs for every non-system message, whether or not its conversation is
                        // open, after the screen or alert work above.
                        if (topActivity != null && !isSystemMessage) {
                            topActivity.runOnUiThread(new SendMessageTask(chatMsg, st, fromName, fromId, msgStr, isCurrentRoomActivity, wsSendBrowserNotification));
                        }
                    } else if (messageType == 200) {
                        try {
                            // Type 200 is a server reply whose <msg> holds JSON. An unparsable
                            // reply is caught below, and the queue is then left unchanged.
                            JSONObject jObj = new JSONObject(msgStr);
                            // Under the queue lock, the pending entry whose id matches chatMsg's
                            // id field is flagged as discarded. A missing id, or no match, leaves
                            // the queue as it is.
                            synchronized (this.messageQueue.lock) {
                                String finalId = AppUtils.getFieldValue(0, chatMsg, "id");
                                if (!AppUtils.isEmpty(finalId)) {
                                    long requestId = Long.parseLong(finalId);
                                    PendingMessage requestDetail = null;
                                    Iterator iter = MessageQueue.pending.iterator();
                                    while (iter.hasNext()) {
                                        PendingMessage request = (PendingMessage) iter.next();
                                        if (request.id == requestId) {
                                            requestDetail = request;
                                            break;
                                        }
                                    }
                                    if (requestDetail != null) {
                                        requestDetail.discarded = true;
                                    }
                                }
                            }

                            ServerResponseHandler responseHandler = ServerResponseHandler.instance;
                            ItemPayload item = ServerResponseHandler.parseResponse(jObj, true);
                            // The parsed reply goes through the shared error handling with code 27
                            // before the local reactions below.
                            responseHandler.handleError((MainActivity) TaskHandler.getInstance().context, 27, item);
                            // On failure, the matching bubble in an open conversation is marked
                            // failed. For subtype 80 the server's message is also shown on the top
                            // screen.
                            if (!item.isSuccess()) {
                                BaseActivity currentActivity = ActivityTracker.getTopActivity();
                                if (currentActivity instanceof ChatActivity) {
                                    MessageListController listController = ((ChatActivity) currentActivity).controller;
                                    if (listController != null) {
                                        listController.markFailed(finalMessageId);
                                    }
                                }
                                if (String.valueOf(80).equals(st) && !AppUtils.isEmpty(item.getMessage())) {
                                    currentActivity.showMsg(item.getMessage());
                                }
                            }

                            // The field is read once into a local, so the null check and the call
                            // use the same listener.
                            PhotoShareCallback callback = this.callback;
                            if (callback != null) {
                                callback.onSuccesfull(item, finalMessageId);
                            }
                        } catch (Throwable e) {
                            CrashReporter.instance.logError(e, true);
                        }
                    } else if (messageType == 32) {
                        // Type 32 passes the text to the open conversation's list through
                        // TaskDispatcher mode 13; otherwise it is ignored.
                        if (isCurrentRoomActivity) {
                            MessageListController fragment = ((ChatActivity) ActivityTracker.getTopActivity()).controller;
                            if (fragment != null) {
                                fragment.activity.runOnUiThread(new TaskDispatcher((Object) fragment, (Object) msgStr, 13));
                            }
                        }
                    } else if (messageType == 150 && 151 == Integer.parseInt(st)) {
                        ImageLoader.getInstance().showHeadsUpNotification(ActivityTracker.getTopActivity(), chatMsg, fromId, fromName, st);
                    } else if (messageType == 35) {
                        // A reaction in the open conversation sets <sb> as the new subject of the
                        // first message with this id and refreshes the list. Elsewhere an alert is
                        // queued while the app is in front; in the background ReactionNotifyTask
                        // is posted.
                        if (!wsSendBrowserNotification && isCurrentRoomActivity) {
                            MessageListController fragment = ((ChatActivity) ActivityTracker.getTopActivity()).controller;
                            if (fragment != null) {
                                ProfileBundle2 messageList = fragment.messages;
                                if (messageList != null && messageList.getMessages() != null && fragment.messages.getMessages().length > 0) {
                                    for (Post m : fragment.messages.getMessages()) {
                                        if (m.getId() != null && m.getId().equals(finalMessageId)) {
                                            m.setSubject(sb);
                                            fragment.activity.runOnUiThread(new DeferredActionRunnable(fragment, 0));
                                            break;
                                        }
                                    }
                                }
                            }
                        } else if (!wsSendBrowserNotification) {
                            // Enqueue the alert, MainActivity displays the queued ones
                            enqueueNotification(chatMsg, fromId, fromName, messageType);
                            alertQueued = true;
                        } else {
                            Activity topActivity = ActivityTracker.getTopActivity();
                            if (topActivity != null) {
                                topActivity.runOnUiThread(new ReactionNotifyTask(chatMsg, st, fromName, fromId, msgStr, sb, wsSendBrowserNotification));
                            }
                        }
                    } else if (messageType == 30) {
                        // Type 30 posts ChatActionTask mode 1 at once and mode 2 after 10000 ms on
                        // the main looper. Outside the conversation only the badge is touched,
                        // with no text.
                        if (isCurrentRoomActivity) {
                            ChatActivity messageFragment = (ChatActivity) ActivityTracker.getTopActivity();
                            messageFragment.runOnUiThread(new ChatActionTask(messageFragment, fromName, 1));
                            (new Handler(Looper.getMainLooper())).postDelayed(new ChatActionTask(messageFragment, fromName, 2), 10000L);
                        } else {
                            TabController.INSTANCE.updateBadge(null, fromId);
                        }
                    } else if (messageType == 31) {
                        // Type 31 only refreshes the open conversation's list, through
                        // DeferredActionRunnable mode 1.
                        if (isCurrentRoomActivity) {
                            MessageListController fragment = ((ChatActivity) ActivityTracker.getTopActivity()).controller;
                            if (fragment != null) {
                                Activity listActivity = fragment.activity;
                                if (listActivity != null) {
                                    listActivity.runOnUiThread(new DeferredActionRunnable(fragment, 1));
                                }
                            }
                        }
                    } else if (messageType == 101) {
                        // Type 101 runs imageLoader task 74 with the open conversation's id;
                        // otherwise nothing happens.
                        if (isCurrentRoomActivity) {
                            MessageListController fragment = ((ChatActivity) ActivityTracker.getTopActivity()).controller;
                            if (fragment != null) {
                                ((MainActivity) TaskHandler.getInstance().context).getClass();
                                ((ImageLoader) MainActivity.appState.imageLoader).execute(fragment, 74, true, String.valueOf(fragment.conversationId));
                            }
                        }
                    } else if (messageType == 104) {
                        // Type 104 applies only to an open group conversation: the member list
                        // parsed from the payload replaces the controller's list, then
                        // DeferredActionRunnable mode 2 redraws it. Parse errors are reported.
                        if (isCurrentRoomActivity) {
                            ChatActivity currentFragment = (ChatActivity) ActivityTracker.getTopActivity();
                            if (currentFragment.isGroup()) {
                                if (currentFragment.isGroup()) {
                                    MessageListController fragment = currentFragment.controller;
                                    fragment.getClass();
                                    try {
                                        fragment.memberList = ActivityActionHandler.parseMembers(chatMsg);
                                        fragment.activity.runOnUiThread(new DeferredActionRunnable(fragment, 2));
                                    } catch (Exception e) {
                                        CrashReporter.instance.logError(e, true);
                                    }
                                }
                            }
                        }
                    } else if (messageType == 61) {
                        // Type 61 reloads the account with the message text, whatever screen is
                        // open.
                        UpdateUserFragment.getInstance().loadUserAccountAfterPuchaseByOtherProfile(msgStr);
                    }

                    // Catch-all for types 41 to 52 in another conversation while the app is in
                    // front. A type 44 gift, handled nowhere above, queues its alert here.
                    if (messageType >= 41 && messageType <= 52 && !isCurrentRoomActivity && !wsSendBrowserNotification && !alertQueued) {
                        enqueueNotification(chatMsg, fromId, fromName, messageType);
                    }
                }
            }
        } else {
            // Process media call message
            if (mediaCall == null) {
                // One MediaCall is kept per service, created with a null argument on first use.
                mediaCall = new MediaCall(null);
            }

            MediaCall call = mediaCall;
            // The mediaCall mtype carries call status codes. The other three signalling mtypes
            // carry SDP or ICE data, handled in the else branch.
            if (!"createAnswer".equals(receivedJson.getString("mtype")) && !"createOffer".equals(receivedJson.getString("mtype")) && !"onicecandidate".equals(receivedJson.getString("mtype"))) {
                if ("mediaCall".equals(receivedJson.getString("mtype"))) {
                    String callStatus = receivedJson.getString("callStatus");
                    // CSV and CSA only toggle the open call view, with true for CSV and false for
                    // CSA, and stop here without touching targetUserId.
                    if ("CSV".equals(callStatus) || "CSA".equals(callStatus)) {
                        CallViewManager callUi = call.callUi;
                        boolean triggerVideo = "CSV".equals(callStatus);
                        CallToggleTask task = new CallToggleTask(callUi, triggerVideo, 0);
                        callUi.callActivity.runOnUiThread(task);
                        return;
                    }

                    // Every other status records the sender as the call target and rebuilds the
                    // media constraints from the status before branching.
                    call.targetUserId = receivedJson.getLong("sourceUserId");
                    call.createMediaConstraints(callStatus);

                    // CRA and CRV: with a call screen open, a new call is started when its
                    // callType is CAA or CAV, using CRV if the video constraint is on and CRA if
                    // not. The current connection is then marked initiator and disposed. With no
                    // call screen, TaskDispatcher mode 8 runs on MainActivity's UI thread.
                    if ("CRA".equals(callStatus) || "CRV".equals(callStatus)) {
                        MediaCallActivity currentActivity = (MediaCallActivity) ActivityTracker.findActivity(MediaCallActivity.class);

                        if (currentActivity != null) {
                            if ("CAA".equals(currentActivity.callType) || "CAV".equals(currentActivity.callType)) {
                                TaskHandler.getInstance().startMediaCall(null, ((Boolean) call.mediaConstraints.get("video")).booleanValue() ? "CRV" : "CRA", false);
                            }

                            CallConnection callHandler = call.callHandler;
                            if (callHandler != null) {
                                callHandler.initiator = true;
                                callHandler.dispose();
                            }
                        } else {
                            ((MainActivity) TaskHandler.getInstance()
                                    .context).runOnUiThread(new TaskDispatcher(call, call, 8));
                        }
                        return;
                    }


                    // CAA, CAV and CRS end the call through hangUp. CAE closes the call screen and
                    // shows the toast only when the call was never answered.
                    if ("CAA".equals(callStatus) || "CAV".equals(callStatus) || "CRS".equals(callStatus)) {
                        call.hangUp();
                    } else if ("CAE".equals(callStatus)) {
                        CallViewManager cameraViewManager = call.callUi;
                        if (cameraViewManager != null) {
                            BaseActivity callActivity = cameraViewManager.callActivity;
                            if (callActivity != null) {
                                call.callStarted = false;
                                if (!call.isAnswered) {
                                    // told on the main screen: the call screen is finished before a toast posted to it shows
                                    cameraViewManager.mainActivity.showToast(AppUtils.getString(2131952063));
                                }
                                call.callUi.callActivity.finish();
                            }
                        }
                    }
                }
            } else {
                // Check if message is an Ice candidate
                if (!receivedJson.isNull("candidate")) {
                    JSONObject candidateObject = receivedJson.getJSONObject("candidate");
                    // The candidate is built from the sdpMid, sdpMLineIndex and candidate fields
                    // of the nested object. A missing field throws JSONException out of
                    // handleMessage.
                    IceCandidate remoteCandidate = new IceCandidate((String) candidateObject.get("sdpMid"), candidateObject.getInt("sdpMLineIndex"), (String) candidateObject.get("candidate"));
                    if (call.callHandler != null) {
                        // Locking the connection object orders this step against any code that
                        // locks the same object, such as the offer and answer steps below.
                        synchronized (call.callHandler) {
                            try {
                                if (call.callHandler.peerConnection != null) {
                                    // While pendingCandidates is non-null, candidates are
                                    // buffered; once it is null they go straight to the peer
                                    // connection. With no peer connection, or no connection
                                    // handler, the candidate is dropped.
                                    if (call.callHandler.pendingCandidates != null) {
                                        // Peer connection is not ready, just put this candidate in pending list
                                        call.callHandler.pendingCandidates.add(remoteCandidate);
                                    } else {
                                        call.callHandler.peerConnection.addIceCandidate(remoteCandidate);
                                    }
                                }
                            } catch (Exception e) {
                                CrashReporter.instance.logError(e, false);
                            }
                        }
                    }
                } else if (!receivedJson.isNull("answerSDP") || !receivedJson.isNull("offerSDP")) {
                    // Set remote description to local peer connection
                    JSONObject sdpObject = null;
                    // When both are present, answerSDP is used.
                    if (!receivedJson.isNull("answerSDP")) {
                        sdpObject = receivedJson.getJSONObject("answerSDP");
                    } else {
                        sdpObject = receivedJson.getJSONObject("offerSDP");
                    }
                    // The type text is upper-cased before lookup, so "answer" maps to ANSWER and
                    // "offer" to OFFER.
                    SessionDescription remoteSdp =
                            new SessionDescription(
                                    SessionDescription.Type.fromCanonicalForm(sdpObject.getString("type").toUpperCase()), (String) sdpObject.get("sdp"));
                    if (call.callHandler != null) {
                        synchronized (call.callHandler) {
                            try {
                                if (call.callHandler.peerConnection != null) {
                                    // The remote SDP is rewritten by CallConnection.preferCodecs
                                    // and then applied as the remote description with the
                                    // handler's media constraints.
                                    String packetModifiedDescription = CallConnection.preferCodecs(remoteSdp.description);
                                    SessionDescription packetModifiedSdp = new SessionDescription(remoteSdp.type, packetModifiedDescription);
                                    call.callHandler.peerConnection.setRemoteDescription(call.callHandler.mediaConstraints, packetModifiedSdp);
                                }
                            } catch (Exception e) {
                                CrashReporter.instance.logError(e, true);
                            }
                        }

                        // Only the side that did not start the call creates an answer, right after
                        // setting the remote description. The initiator stops once the answer it
                        // received is applied.
                        if (!call.callHandler.initiator) {
                            synchronized (call.callHandler) {
                                try {
                                    // Create an answer
                                    if (call.callHandler.peerConnection != null) {
                                        call.callHandler.peerConnection.createAnswer(call.callHandler.mediaConstraints, call.callHandler.sdpConstraints);
                                    }
                                } catch (Exception e) {
                                    CrashReporter.instance.logError(e, true);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Writes at once when the socket is open. Otherwise it starts a connect with an ActionCallback
     * wrapping the JSON, and does not put the JSON in messageQueue. When connect is throttled or
     * has no session, the callback is not stored and this call sends nothing.
     */
    public final void send(JSONObject json) {
        if (this.isConnected()) {
            this.sendFrame(json);
        } else {
            this.connect(new ActionCallback(this, json, 4));
        }

    }

    /**
     * Sends the status text with a newly generated id and no subject type, subject or receiver
     * count.
     */
    public final void sendSimpleMessage(Long userId, String status, Integer priority) {
        this.send(userId, status, null, null, DateUtils.generateId(), null, priority);
    }

    /**
     * Builds the tagged chat payload, wraps it in an envelope whose mtype is chat, and passes it
     * to queueAndSend with retry false. priority must not be null, because it is unboxed below.
     * Every failure is reported and not thrown.
     */
    public final void send(Long targetUserId, String message, String subjectType, String subjectId, Long messageId, Integer totalReceivers, Integer priority) {
        try {
            // A null id gets a generated one, so the queue entry and a later type-200 reply can be
            // matched.
            if (messageId == null) {
                messageId = DateUtils.generateId();
            }

            Order order = AppSession.instance.currentUser;
            Long myId = order.getId();
            Long parentId = order.getParentId();
            Long adminId = order.getAdminId();
            String sex = order.getSex();
            String username = order.getName();
            // For priority 400 from a user of type L, subtypes 417, 432 and 465 are sent under the
            // name Admin.
            if (400 == priority.intValue() && "L".equals(order.getUserType()) && (String.valueOf(417).equals(subjectType) || String.valueOf(432).equals(subjectType) || String.valueOf(465).equals(subjectType))) {
                username = "Admin";
            }

            String modifiedMessage = message;
            // For subtypes G and S with an <img> and no diamond attribute, the batch count parsed
            // from subjectId is added to the first tag: <img src=x> with count 5 becomes <img
            // diamond="5"  src=x>. A null count leaves the text as it is.
            if (("G".equals(subjectType) || "S".equals(subjectType)) && message != null && message.contains("<img")) {
                if (!message.contains("diamond=")) {
                    Integer diamondCount = ChatInputPanel.getInstance().parseBatchCount(subjectId);
                    if (diamondCount != null) {
                        modifiedMessage = message.replaceFirst("<img ", "<img diamond=\"" + diamondCount + "\"  ");
                    }
                }
            }

            StringBuilder jsonString = new StringBuilder();
            // Values are appended without escaping, so a null field is sent as the text null, for
            // example <sb>null</sb> when subjectId is null.
            jsonString.append("<id>").append(messageId).append("</id>");
            jsonString.append("<fp>").append(myId).append("</fp>");
            jsonString.append("<sex>").append(sex).append("</sex>");
            jsonString.append("<tp>").append(targetUserId).append("</tp>");
            jsonString.append("<name>").append(username).append("</name>");
            jsonString.append("<pid>").append(parentId).append("</pid>");
            jsonString.append("<aid>").append(adminId).append("</aid>");
            jsonString.append("<msg>").append(modifiedMessage).append("</msg>");
            jsonString.append("<source>").append("eris").append("</source>");
            jsonString.append("<pt>").append(priority).append("</pt>");
            jsonString.append("<st>").append(subjectType).append("</st>");
            jsonString.append("<sb>").append(subjectId).append("</sb>");
            jsonString.append("<cp>").append(ServerResponseHandler.buildParams(true)).append("</cp>");
            String encryptedToken;
            try {
                // The target id is encrypted with the configured token key into <tk>. If
                // encryption fails, the tag carries the text null and the message is still sent.
                encryptedToken = AppUtils.encrypt(String.valueOf(targetUserId), AppConfig.tokenKey);
            } catch (Exception e) {
                CrashReporter.instance.logError(e, false);
                encryptedToken = null;
            }
            jsonString.append("<tk>").append(encryptedToken).append("</tk>");
            // <rcnt> is added only for priority 0 with a given receiver count.
            if (totalReceivers != null && priority.intValue() == 0) {
                jsonString.append("<rcnt>").append(totalReceivers).append("</rcnt>");
            }
            jsonString.append("<mtime>").append(DateUtils.nowGmt()).append("</mtime>");
            // Subtypes 401 and 414, or a subjectId containing group_owner or group_member, add an
            // <info> block with the sender's city and country code, and the age unless it is
            // hidden. handleMessage reads these back for group chats.
            if (String.valueOf(401).equals(subjectType) || String.valueOf(414).equals(subjectType) || subjectId != null && (subjectId.contains("group_owner") || subjectId.contains("group_member"))) {
                jsonString.append("<info>");
                if (!order.isAgeHidden()) {
                    jsonString.append("<bage>").append(order.getAge()).append("</bage>");
                }

                jsonString.append("<bcity>").append(order.getCity()).append("</bcity>");
                jsonString.append("<bccode>").append(order.getCountryCode()).append("</bccode>");
                jsonString.append("</info>");
            }

            // Priority-400 messages, except subtype 412, carry a <coi> block. It holds the info
            // text when that text changed since the last such message, and always for subtypes 401
            // and 409; otherwise it is empty. With info A, then A, then B, the first two blocks
            // are empty and the third holds B.
            if (400 == priority.intValue() && !String.valueOf(412).equals(subjectType)) {
                jsonString.append("<coi>");
                boolean isResponseMessage = String.valueOf(401).equals(subjectType) || String.valueOf(409).equals(subjectType);
                String currentInfo;
                try {
                    currentInfo = AppUtils.getInfo(AppSession.instance.currentUser);
                    if (this.lastInfo == null || this.lastInfo.equals(currentInfo)) {
                        this.lastInfo = currentInfo;
                        if (isResponseMessage) {
                            jsonString.append(currentInfo);
                        }
                    } else {
                        this.lastInfo = currentInfo;
                        jsonString.append(currentInfo);
                    }
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                jsonString.append("</coi>");
            }

            // Single quotes become &apos; because the envelope uses single-quoted JSON strings,
            // which org.json accepts. handleMessage turns them back into quotes.
            String safeJsonString = jsonString.toString().replaceAll("'", "&apos;");
            StringBuilder resultJson = new StringBuilder("{");
            resultJson.append("'mtype':'chat',");
            resultJson.append("'targetUserId':'").append(targetUserId).append("',");
            resultJson.append("'chatMsg':'").append(safeJsonString).append("'");
            resultJson.append("}");

            // The generated or given id goes with the message into the queue; retry false marks it
            // as a first send.
            this.queueAndSend(new JSONObject(resultJson.toString()), priority, messageId, false);
        } catch (Throwable e) {
            CrashReporter.instance.logError(e, true);
        }

    }

    // Builds a single text frame, masked for client connections, and writes it to the open connection
    public final void sendFrame(JSONObject json) {
        // socketClient must be set here. Both callers in this class check isConnected first.
        SocketClient client = this.socketClient;
        String text = json.toString();
        SocketConnection connection = client.connection;
        if (text == null) {
            connection.getClass();
            throw new IllegalArgumentException("Cannot send 'null' data to a WebSocketImpl.");
        }
        SocketDraft draft = connection.draft;
        int role = connection.role;
        boolean masked = true;
        // Role 1 masks the frame; any other role sends it unmasked.
        if (role != 1) {
            masked = false;
        }
        DataFrame frame = new DataFrame(2, 2);
        CodingErrorAction codingErrorAction = Charsets.codingErrorAction;
        byte[] bytes;
        try {
            // UTF8 is a charset every Java platform must support, so this catch is not expected to
            // run.
            bytes = text.getBytes("UTF8");
        } catch (UnsupportedEncodingException e) {
            throw new WrappedRuntimeException();
        }
        frame.payload = ByteBuffer.wrap(bytes);
        frame.masked = masked;
        try {
            // A validation failure is rethrown unchecked, so the caller's catch reports it.
            frame.validate();
        } catch (FrameException e) {
            throw new WrappedRuntimeException(e);
        }
        // The whole JSON text goes out as one frame in a single-element list.
        connection.sendFrames((List) Collections.singletonList(frame));
    }

    /**
     * Reads the open state once and uses it for both the queue entry and the send decision, so the
     * record matches what happened. When the socket is closed, the message is only queued and no
     * connect is started here.
     */
    public final void queueAndSend(JSONObject json, Integer level, Long id, boolean retry) {
        try {
            boolean isOpen = this.isConnected();
            this.messageQueue.enqueueOrUpdate(json, level, id, retry, isOpen);

            if (isOpen) {
                this.sendFrame(json);
            }
        } catch (Throwable e) {
            CrashReporter.instance.logError(e, true);
        }

    }

    @Override
    public final IBinder onBind(Intent intent) {
        // Every binding client gets the same LocalBinder, which is tied to this service instance.
        return this.binder;
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // 1 is Service.START_STICKY: the system restarts the service after killing it, and the
        // intent, flags and start id are ignored.
        return 1;
    }
}
