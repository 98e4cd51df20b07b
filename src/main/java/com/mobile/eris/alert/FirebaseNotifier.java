/*
 * Turns incoming Firebase data messages into local notifications and passes refreshed push tokens
 * on for registration. onMessageReceived reads the sender, text and info fields from the data map
 * and picks a notification channel from the type and subType codes. It may rewrite the text from
 * string resources, then hands the result either to NotificationHelper.broadcastNotification or,
 * for the story case, to ImageLoader's heads-up notification. Type 400 with subType 160 instead
 * opens a live invitation and stops there. Any parsing or delivery failure is caught and logged,
 * so a bad message is dropped without a notification.
 */
package com.mobile.eris.alert;

import android.content.Context;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;

import app.dialogs.NotificationHelper;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.mobile.eris.R;

import app.storage.ImageLoader;

import app.effect.DialogController;

import app.ui4.ScrollPostRunnable;

public class FirebaseNotifier extends FirebaseMessagingService {

    @Override
    public final void onMessageReceived(RemoteMessage remoteMessage) {
        try {
            // A message with an empty data map has nothing to route and produces no notification.
            if (remoteMessage.getData().size() > 0) {
                String type = remoteMessage.getData().get("type");
                String subType = remoteMessage.getData().get("subType");
                String fromName = remoteMessage.getData().get("fromName");
                // fromProfileId is required: if it is missing or not a number, Long.parseLong
                // throws and the catch below logs it, so no notification is shown.
                Long fromProfileId = Long.parseLong(remoteMessage.getData().get("fromProfileId"));
                String message = remoteMessage.getData().get("userMsg");
                String subject = remoteMessage.getData().get("subject");
                String info = remoteMessage.getData().get("info");

                // A group chat is recognised only by a "<grpId>" marker inside the info string,
                // and a null info counts as a direct message.
                boolean isGroupMessage = info != null && info.contains("<grpId>");

                String channelId;
                // This stays true only on the type 150 / subType 151 path, which is the single
                // case routed to the heads-up notification below.
                boolean isGenaricMsg = true;

                if (String.valueOf(400).equals(type)) {
                    //for broadcast notifications
                    channelId = "TYPE_BRODCASTING";

                    // An empty subType becomes -1, which matches none of the codes below, so the
                    // text is kept as received; a non-numeric subType throws and is logged.
                    int subTypeInt = AppUtils.isEmpty(subType) ? -1 : Integer.parseInt(subType);

                    if (subTypeInt == 160) {
                        // The invitation is handed to DialogController's selector, and the shared
                        // notification step is skipped.
                        new DialogController().getSelector().sendLiveInvitation(getApplicationContext(), message, true);
                        return;
                    } else {
                        if (subTypeInt == 424) {
                            message = AppUtils.getString(getApplicationContext(), R.string.ad_rejected);
                        } else if (subTypeInt == 427) {
                            message = AppUtils.getString(getApplicationContext(), R.string.sponsorship_refund, message);
                        }
                        isGenaricMsg = false;
                    }
                } else if(String.valueOf(150).equals(type) &&
                        String.valueOf(151).equals(subType)) {
                    channelId = "TYPE_STORY";
                    message = AppUtils.getString(getApplicationContext(), R.string.news_feed_story);
                } else {
                    if(String.valueOf(35).equals(type)) {
                        channelId = "TYPE_REACTION";
                        // building user message
                        NotificationHelper notificationHelper = NotificationHelper.INSTANCE;
                        // The received text is wrapped in double quotes before it is inserted into
                        // the reaction template.
                        message = AppUtils.getString(getApplicationContext(), R.string.notify_reaction_new, ("\"" + message + "\""));
                    } else {
                        channelId = isGroupMessage ? "TYPE_GROUP_MESSAGE" : "TYPE_MESSAGE";
                    }
                    isGenaricMsg = false;
                }

                if (!isGenaricMsg) {
                    NotificationHelper.INSTANCE.broadcastNotification(getApplicationContext(), info, channelId, subType, fromName, fromProfileId, message);
                } else {
                    ImageLoader imageLoader = ImageLoader.getInstance();
                    imageLoader.showHeadsUpNotification(getApplicationContext(), info, fromProfileId, fromName, subType);
                }
            }
            if (remoteMessage.getNotification() != null) {
                // Do nothing
            }
        } catch (Exception e) {
            // Errors are logged and swallowed, so a malformed message does not escape the
            // messaging service callback.
            CrashReporter.instance.logError(e, false);
        }
    }

    @Override
    public final void onNewToken(String push_token) {
        // Empty tokens are ignored; any other token goes to ScrollPostRunnable.registerToken with
        // the application context.
        if (!AppUtils.isEmpty(push_token)) {
            ScrollPostRunnable scrollPostRunnable = ScrollPostRunnable.INSTANCE;
            Context applicationContext = getApplicationContext();
            scrollPostRunnable.registerToken(applicationContext, push_token, true);
        }
    }

    public FirebaseNotifier() {
        super();
    }
}
