/*
 * Turns the broadcasts sent by NotificationHelper into system notifications, and also handles
 * inline replies and cancel requests sent to the same action. onReceive handles cases in order:
 * first a reply typed into a notification, then "cancel…" tasks, and otherwise a new notification.
 * For a new notification it builds an avatar URL from attributes in the data string and loads it
 * into an off-screen ImageViewObserver whose change listener receives this receiver and the
 * notification fields. buildNotification and buildPlaceholderNotification call ensureChannel,
 * which writes the shared channelId field that the builders then read, so the channel must be
 * chosen before each builder is created. notificationIdFor supplies the request codes that keep
 * pending intents apart per sender and type.
 */
package app.dialogs;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.UiUtils;
import app.deviceinfo.VersusRoundController;

import app.callback.ImageLoader;

import app.ui.ChatInputPanel;

import app.ui4.AppSession;

import app.streaming.mux.TaskHandler;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.app.RemoteInput;

import com.mobile.eris.R;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.activity.ProfileActivity;
import com.mobile.eris.custom.ImageViewObserver;
import com.mobile.eris.model.AppSettings;

public final class NotificationReceiver extends BroadcastReceiver {
    /**
     * Type digit used by notificationIdFor when the type is not recognised.
     */
    public static final int NO_ID = 0;

    /**
     * Filled lazily by getNotificationManager from the first context it sees.
     */
    public NotificationManager notificationManager = null;
    public boolean channelCreated = false;
    public final String messagesChannelId;
    public final String livestreamsChannelId;
    public final String invitationsChannelId;
    public final String storiesChannelId;
    public final String screenCapturingChannelId;
    public final String groupsChannelId;
    public final String reactionsChannelId;
    /**
     * Key under which the reply text is stored by the RemoteInput in addActions and read back in
     * onReceive.
     */
    public final String replyKey = "NotificationReply";
    /**
     * Mutable and shared: ensureChannel and buildScreenCaptureNotification overwrite it, and each
     * builder reads it right afterwards.
     */
    public String channelId;

    public NotificationReceiver() {
        messagesChannelId = "com.mobile.social.app.messages";
        livestreamsChannelId = "com.mobile.social.app.livestreams";
        invitationsChannelId = "com.mobile.social.app.invitations";
        storiesChannelId = "com.mobile.social.app.stories";
        screenCapturingChannelId = "com.mobile.social.app.screencapturing";
        groupsChannelId = "com.mobile.social.app.groups";
        reactionsChannelId = "com.mobile.social.app.reactions";
        // Messages is the default until ensureChannel picks another channel.
        channelId = messagesChannelId;
    }

    // Builds the id from the first six digits of the profile id, a zero and the type's digit.
    public static int notificationIdFor(String type, Long profileId){
        // Worked example: a profileId of 12345678 with "TYPE_STORY" keeps "123456", appends "0"
        // and "4", and returns 12345604. A profileId of 42 with "TYPE_MESSAGE" gives "4201", which
        // is 4201.
        int prefix = NO_ID;
        if("TYPE_MESSAGE".equals(type))
            prefix = 1;
        else if("TYPE_BRODCASTING".equals(type))
            prefix = 2;
        else if("TYPE_GROUP_MESSAGE".equals(type))
            prefix = 3;
        else if("TYPE_STORY".equals(type))
            prefix = 4;
        else if("TYPE_REACTION".equals(type))
            prefix = 5;
        else if("TYPE_LIVE_INVITATION".equals(type))
            prefix = 6;
        // A null profileId becomes "null", so parseInt below throws NumberFormatException.
        String s = String.valueOf(profileId);
        // Different profiles that share their first six digits get the same id for the same type.
        if(s.length() > 6){
            s = s.substring(0, 6);
        }
        s = s + "0" + prefix;
        // The result has at most eight digits, so it always fits in an int.
        return Integer.parseInt(s);
    }

    /**
     * Adds reply and view-profile buttons only for message, reaction and group-message types.
     * Other types leave the builder unchanged.
     */
    public final void addActions(Context context, String type, String groupId, Long profileId, NotificationCompat.Builder builder) {
        if (type.equals("TYPE_MESSAGE") || type.equals("TYPE_REACTION") || type.equals("TYPE_GROUP_MESSAGE")) {
            //reply
            RemoteInput remoteInput = new RemoteInput.Builder(replyKey).setLabel(AppUtils.getString(2131953336)).build();
            // The reply is sent back to this receiver's own action. onReceive checks for
            // RemoteInput results before anything else, so the reply is recognised there.
            Intent replyIntent = new Intent();
            replyIntent.setAction("com.mobile.eris.service.NotificationServiceAction");
            replyIntent.setPackage(context.getPackageName());
            replyIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            replyIntent.putExtra("toProfileId", profileId);
            // The group id must be numeric. Otherwise parseLong throws, and the catch in
            // buildNotification logs it and returns null.
            if (!AppUtils.isEmpty(groupId))
                replyIntent.putExtra("groupId", Long.parseLong(groupId));

            // the reply needs a mutable intent; API 34 also needs the opt-in for implicit intents
            int flag = Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE ? PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_ALLOW_UNSAFE_IMPLICIT_INTENT : PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;

            // The request code from notificationIdFor gives each sender and type its own reply
            // PendingIntent. FLAG_UPDATE_CURRENT replaces the extras of an existing one with the
            // same code.
            PendingIntent replyPendingIntent =
                    PendingIntent.getBroadcast(context, notificationIdFor(type, profileId), replyIntent, flag);
            // Opens the sender's profile directly. Its request code is the profile id narrowed to
            // int.
            Intent intent = new Intent(context, ProfileActivity.class);
            intent.putExtra("PROFILE_ID", profileId);
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            PendingIntent viewProfilePendingIntent = PendingIntent.getActivity(context, profileId.intValue(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            // Build the action.
            NotificationCompat.Action replyAction =
                    new NotificationCompat.Action.Builder(
                            2131231390, AppUtils.getString(2131952843), replyPendingIntent)
                            .addRemoteInput(remoteInput)
                            .setAllowGeneratedReplies(true)
                            .build();

            // The reply action is always added for these types.
            builder.addAction(replyAction);
            AppSettings userProfile = AppSession.instance.userProfile;
            // The view-profile button is left out only when the sender is the current user. If the
            // session profile is missing, the button is added.
            if(!(userProfile != null && userProfile.getProfile() != null && profileId.equals(userProfile.getProfile().getUserId())))
                builder.addAction(new NotificationCompat.Action.Builder(2131231436, AppUtils.getString(2131952844), viewProfilePendingIntent).build());
        }
    }

    /**
     * Returns a silent, low-priority notification on the live-streams channel, or null after
     * logging and cancelling all notifications if building fails.
     */
    public final Notification buildPlaceholderNotification(Context context) {
        try {
            // Same fallback as NotificationHelper: use the MainActivity held by TaskHandler when
            // no context is given.
            if (context == null) {
                MainActivity main = (MainActivity)TaskHandler.getInstance().context;
                if (main != null)
                    context = (Context) main;
            }
            // Sets channelId to the live-streams channel, which the builder below reads.
            ensureChannel(context, "TYPE_BRODCASTING");
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                    .setSmallIcon(2131231360)
                    .setAutoCancel(true)
                    .setOnlyAlertOnce(true)
                    .setDefaults(Notification.DEFAULT_LIGHTS)
                    .setSilent(true)
                    .setPriority(NotificationCompat.PRIORITY_LOW)
                    .setWhen(System.currentTimeMillis());
            builder.setChannelId(channelId);
            return builder.build();
        } catch (Throwable ex) {
            CrashReporter.instance.logError(ex, true);
            // The cancel is guarded separately, so a failure here cannot hide the original error.
            try {getNotificationManager(context).cancelAll();} catch (Exception e) {e.printStackTrace();}
            return null;
        }
    }

    /**
     * Caches the first manager obtained. Later calls return it even if they pass a different
     * context.
     */
    public final NotificationManager getNotificationManager(Context context) {

        if (notificationManager == null)
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        return notificationManager;
    }

    /**
     * Builds the visible notification with the loaded avatar. A bitmap without a config returns
     * null without logging. Any exception, including a null image, is logged, cancels all shown
     * notifications, and returns null.
     */
    public final Notification buildNotification(Context context, String type, String groupId, String title, Long fromProfileId, String text, Bitmap image) {
        try {
            if (image.getConfig() == null)
                return null;

            Intent intent = new Intent(context, MainActivity.class);
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // NotificationHelper.handleNotificationIntent looks for this extra, then removes it
            // before dispatching.
            intent.putExtra("notification", "true"); // marks the launch as coming from a notification
            // The profile id is stored as a String here. addActions stores it as a Long under the
            // same key for ProfileActivity.
            intent.putExtra("PROFILE_ID", String.valueOf(fromProfileId));
            if ("TYPE_GROUP_MESSAGE".equals(type)) {
                if (!AppUtils.isEmpty(groupId))
                    intent.putExtra("GROUP_ID", groupId);
            }
            // For stories the groupId parameter carries the story post id, as chosen in onReceive.
            if ("TYPE_STORY".equals(type)) {
                if (!AppUtils.isEmpty(groupId))
                    intent.putExtra("STORY_POST_ID", groupId);
            }
            intent.putExtra("NAME", title);

            // Reactions and group messages open as "chat". An unrecognised type only shows a toast
            // and still produces a notification.
            if (type.equals("TYPE_MESSAGE") || type.equals("TYPE_REACTION") || type.equals("TYPE_GROUP_MESSAGE"))
                intent.putExtra("notificationType", "chat");
            else if (type.equals("TYPE_STORY"))
                intent.putExtra("notificationType", "story");
            else if (type.equals("TYPE_LIVE_INVITATION"))
                intent.putExtra("notificationType", "liveinvitation");
            else if (type.equals("TYPE_BRODCASTING"))
                intent.putExtra("notificationType", "livestream");
            else
                Toast.makeText(context, "Unknown notification:" + type, Toast.LENGTH_LONG).show();

            // Uses the same request code as the reply action, but an activity PendingIntent and a
            // broadcast PendingIntent are kept apart. FLAG_ONE_SHOT lets the tap fire once.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationIdFor(type, fromProfileId), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
            // Must come before any builder, because it sets the channelId the builders read.
            ensureChannel(context, type);
            NotificationCompat.Builder builder;
            // Invitations and live streams use full defaults, high priority, and alert only once
            // if updated.
            if (type.equals("TYPE_LIVE_INVITATION")) {
                builder = new NotificationCompat.Builder(context, channelId)
                        .setSmallIcon(2131231278)
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setContentIntent(pendingIntent)
                        .setSilent(false)
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setAutoCancel(true)
                        .setOnlyAlertOnce(true)
                        .setWhen(System.currentTimeMillis());
            } else if (type.equals("TYPE_BRODCASTING")) {
                builder = new NotificationCompat.Builder(context, channelId)
                        .setSmallIcon(2131231360)
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setContentIntent(pendingIntent)
                        .setSilent(false)
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setAutoCancel(true)
                        .setOnlyAlertOnce(true)
                        .setWhen(System.currentTimeMillis());
            } else {
                // The small icon resource depends on which package name the app is running under.
                int smallIcon = "com.mobile.android.eris".equals(context.getPackageName()) ? 2131755008 : 2131755009;
                builder = new NotificationCompat.Builder(context, channelId)
                        .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                        .setSmallIcon(smallIcon)
                        .setContentIntent(pendingIntent)
                        .setAutoCancel(true)
                        .setWhen(System.currentTimeMillis())
                        .setPriority(Notification.PRIORITY_HIGH)
                        .setLights(Color.MAGENTA, 2000, 1000);
            }
            builder.setChannelId(channelId);
            // The avatar is drawn as a circle, and the text is parsed as HTML so markup from
            // getDisplayText is rendered.
            builder.setLargeIcon(ImageLoader.toCircle(image))
                    .setContentTitle(title)
                    .setContentText(Html.fromHtml(text));
            // Buttons are added last, after the content is set.
            addActions(context, type, groupId, fromProfileId, builder);
            return builder.build();
        } catch (Throwable ex) {
            CrashReporter.instance.logError(ex, true);
            try{getNotificationManager(context).cancelAll();}catch (Exception e){e.printStackTrace();}
            return null;
        }
    }

    /**
     * Builds the ongoing notification for screen capturing on its own channel with
     * IMPORTANCE_NONE, created on every call.
     */
    public final Notification buildScreenCaptureNotification(Context context){
        // Overwrites the shared channelId, so the next builder that skips ensureChannel would use
        // this channel.
        channelId = screenCapturingChannelId;
        NotificationChannel chan = new NotificationChannel(channelId, "Screen Capturing", NotificationManager.IMPORTANCE_NONE);
        chan.setLightColor(Color.BLUE);
        chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(chan);
        // The package name comes from the MainActivity held by TaskHandler rather than from the
        // context argument.
        int smallIcon = "com.mobile.android.eris".equals(((MainActivity)TaskHandler.getInstance().context).getPackageName()) ? 2131755008 : 2131755009;
        return new NotificationCompat.Builder(context, channelId)
                .setOngoing(true)
                .setSmallIcon(smallIcon)
                .setContentTitle("Screen Capturing")
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCategory(Notification.CATEGORY_SERVICE)
                .build();
    }

    /**
     * Maps a type to a channel name and id, with Messages used for "TYPE_MESSAGE" and any unknown
     * type. Creating an existing channel id again keeps the settings the user changed, so calling
     * this for every notification does not reset them.
     */
    public final void ensureChannel(Context context, String type) {
        try {
            {
                String channel = "Messages";
                channelId = messagesChannelId;
                if ("TYPE_STORY".equals(type)) {
                    channel = "Stories";
                    channelId = storiesChannelId;
                } else if ("TYPE_LIVE_INVITATION".equals(type)) {
                    channel = "Invitations";
                    channelId = invitationsChannelId;
                } else if ("TYPE_BRODCASTING".equals(type)) {
                    channel = "Live Streams";
                    channelId = livestreamsChannelId;
                } else if ("TYPE_GROUP_MESSAGE".equals(type)) {
                    channel = "Groups";
                    channelId = groupsChannelId;
                } else if ("TYPE_REACTION".equals(type)) {
                    channel = "Emoji Reactions";
                    channelId = reactionsChannelId;
                }
                // Every channel made here uses high importance with magenta lights.
                NotificationChannel chan = new NotificationChannel(channelId, channel, NotificationManager.IMPORTANCE_HIGH);
                chan.setDescription(channel);
                chan.enableLights(true);
                chan.setLightColor(Color.MAGENTA);
                getNotificationManager(context).createNotificationChannel(chan);
                channelCreated = true;
            }
        } catch (Exception ex) {
            // channelId is already assigned before the creation call, so a failure here still
            // leaves the builder with the matching id.
            CrashReporter.instance.logError(ex, true);
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        try {
            // reply typed into the notification
            Bundle remoteInput = RemoteInput.getResultsFromIntent(intent);
            // A reply typed into the notification arrives here with RemoteInput results instead of
            // a "task" extra.
            if (remoteInput != null) {
                CharSequence reply = remoteInput.getCharSequence(replyKey);
                String tagging = "";
                // Both ids default to -1 when missing. A positive groupId makes the group the
                // recipient and adds a tag built by appendTagged.
                Long toProfileId = intent.getLongExtra("toProfileId", -1);
                long groupId = intent.getLongExtra("groupId", -1);
                Long recipientId = toProfileId;
                if (groupId > 0) {
                    recipientId = groupId;
                    tagging = ChatInputPanel.appendTagged("", "sb_gt", "group_member");
                }
                // Blank replies are not sent, but the notification is still cancelled afterwards.
                if (!AppUtils.isEmptyText(reply)) {
                    // send the reply as a message
                    if (recipientId > 0)
                        ChatInputPanel.getInstance().createMessage(null, recipientId, reply.toString(), null, tagging, 0);
                }
                // cancel the notification.
                getNotificationManager(context).cancel(toProfileId.intValue());
                return;
            }
            // NotificationHelper sends task "notification", which falls through to the final
            // branch.
            String task = intent.getStringExtra("task");
            String profileId = intent.getStringExtra("profileId");
            // The cancel tasks take the notification id directly from a numeric "profileId"
            // string. Non-numeric values are ignored.
            if ("cancelMessage".equals(task) && profileId != null) {
                if (getNotificationManager(context) != null && AppUtils.isNumeric(profileId))
                    getNotificationManager(context).cancel(Integer.parseInt(profileId));
                return;
            } else if ("cancelBroadcasting".equals(task) && profileId != null) {
                if (getNotificationManager(context) != null && AppUtils.isNumeric(profileId))
                    getNotificationManager(context).cancel(Integer.parseInt(profileId));
                return;
            } else if ("cancelAll".equals(task)) {
                if (getNotificationManager(context) != null) getNotificationManager(context).cancelAll();
                return;
            } else {
                String type = intent.getStringExtra("type");
                String fromName = intent.getStringExtra("fromName");
                // Missing sender id becomes 0, which also ends up in the image URL.
                Long fromProfileId = intent.getLongExtra("fromProfileId", 0);
                String text = intent.getStringExtra("text");
                String data = intent.getStringExtra("data");
                String id = null;
                // A missing "type" extra throws here, and the outer catch logs it.
                if (type.equals("TYPE_STORY"))
                    id = intent.getStringExtra("storyPostId");
                else if (type.equals("TYPE_GROUP_MESSAGE"))
                    id = intent.getStringExtra("groupId");

                // image
                String fileId = AppUtils.getAttribute(0, data, "pid");
                String avatarId = AppUtils.getAttribute(0, data, "avatarId");
                String sex = AppUtils.getAttribute(0, data, "sex");
                // Example: fileId "7", no avatarId, sender 42 and sex "f" give
                // <storage>/image?fileId=7&personId=42&sex=f&smallImage=true&circle=true.
                StringBuilder url = new StringBuilder();
                url.append(UiUtils.getStorageUrl() + "/image?");
                if (!AppUtils.isEmpty(fileId))
                    url.append("fileId=" + fileId);
                if (!AppUtils.isEmpty(avatarId))
                    url.append("&avatarId=" + avatarId);
                url.append("&personId=" + fromProfileId);
                if(sex != null)
                    url.append("&sex=" + sex);
                url.append("&smallImage=true&circle=true");

                // The view is never attached to a layout. It only serves as the load target, and
                // its change listener gets this receiver plus type, id, sender name, id and text.
                ImageViewObserver image = new ImageViewObserver(context);
                // The 75 dp square is converted to pixels for the current screen density.
                int width = AppUtils.dpToPx(context, 75);
                image.setLayoutParams(new LinearLayout.LayoutParams(width, width));
                image.setId(R.id.notify_user_image);
                image.setImageChangeListener(new VersusRoundController(this, context, type, id, fromName, fromProfileId, text));
                // The "loadAsBitmap" option is passed with the URL to ImageLoader.
                ImageLoader.getInstance().loadWithOptions(url.toString(), image, "loadAsBitmap");
            }
        } catch (Exception ex) {
            // Any failure while handling the broadcast is logged, and no notification is posted.
            CrashReporter.instance.logError(ex, true);
        }
    }

}
