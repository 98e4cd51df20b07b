/*
 * Filters outgoing app notifications against the user's stored notification preferences and passes
 * the ones that survive to a NotificationReceiver as a broadcast restricted to this app's package.
 * The shared INSTANCE owns that receiver: registerReceiver creates and registers it once, and
 * broadcastNotification calls it first whenever a context is given, so the receiver is listening
 * before the broadcast goes out. handleNotificationIntent covers the return path. It picks up the
 * "notification" extra that NotificationReceiver puts on the launch intent, removes it, and
 * schedules follow-up work through a TaskDispatcher.
 */
package app.dialogs;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;

import R.LiveBroadcastPresenter;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.service.notification.StatusBarNotification;

import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.model.Order;
import com.mobile.eris.model.Post;

import app.ui4.AppSession;
import app.ui4.PrefsHolder;

import app.dispatch.TaskDispatcher;

import app.streaming.mux.TaskHandler;

public final class NotificationHelper {
    /**
     * Single shared instance, so the receiver field below is registered at most once per process.
     */
    public static final NotificationHelper INSTANCE = new NotificationHelper();

    public LiveBroadcastPresenter settings;

    /**
     * Stays null until registerReceiver runs. Once set, it is never cleared, so later
     * registerReceiver calls skip registration.
     */
    public NotificationReceiver receiver = null;

    /**
     * Checks whether a notification with the given id is currently shown.
     */
    public static boolean hasActiveNotification(BaseActivity activity, Long eventId) {
        // Compares each shown notification's id with eventId.intValue(). The Long is narrowed to
        // int, which matches the ids produced by NotificationReceiver.notificationIdFor.
        NotificationManager nm = (NotificationManager)activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // A missing manager or a null id both count as "not shown".
        if (nm == null || eventId == null)
            return false;
        StatusBarNotification[] ns = nm.getActiveNotifications();
        // A null or empty array means nothing is on screen, so the loop is skipped and the result
        // is false.
        if(ns != null && ns.length > 0){
            for (StatusBarNotification n: ns){
                if(n.getId() == eventId.intValue())
                    return true;
            }
        }
        return false;
    }

    // Handles an activity that was launched from a notification.
    public final synchronized void handleNotificationIntent(BaseActivity activity) {

        // Without a logged-in user the intent is left untouched, so the "notification" extra
        // survives and a later call can still handle it.
        Order user = AppSession.instance.currentUser;
        if (user == null || user.getUserId() == null)
            return;

        if (activity.getIntent() != null && activity.getIntent().getExtras() != null) {
            String notification = activity.getIntent().getExtras().getString("notification");
            if ("true".equals(notification)) {
                // Removing the marker first means a repeated call on the same activity intent does
                // not dispatch the task a second time.
                activity.getIntent().removeExtra("notification");
                // new Handler() binds to the calling thread's Looper, so this must run on a thread
                // that has one, such as the UI thread. The task runs 10 ms later.
                new Handler().postDelayed(new TaskDispatcher(this, activity, 24), 10L);
            }
        }
    }
    /**
     * Registers with RECEIVER_NOT_EXPORTED, so broadcasts from other apps are not delivered.
     * Failures are logged rather than thrown.
     */
    public final void registerReceiver(Context context) {
        try {
            if (receiver == null) {
                receiver = new NotificationReceiver();
                // The same action string is used by broadcastNotification and by the reply intent
                // in NotificationReceiver.addActions, so all of them reach this receiver.
                IntentFilter mFilter = new IntentFilter("com.mobile.eris.service.NotificationServiceAction");
                context.registerReceiver(receiver, mFilter, Context.RECEIVER_NOT_EXPORTED);
            }
        } catch (Exception ex) {
            CrashReporter.instance.logException(ex);
        }
    }

    /**
     * Filters the notification by the user's settings and sends it to the receiver as a broadcast.
     */
    public final synchronized void broadcastNotification(Context context, String msgObj, String type, String text, String fromUserName, Long fromProfileId, String interest) {
        try {
            // With no context, the method falls back to the MainActivity held by TaskHandler. If
            // that is also null, the first context call below throws, the catch logs it, and
            // nothing is sent.
            if (context != null)
                registerReceiver(context);
            else {
                MainActivity main = (MainActivity)TaskHandler.getInstance().context;
                if (main != null)
                    context = (Context)main;
            }

            // a group tag turns the notification into a group message
            String groupId = AppUtils.getTagValue(msgObj, "<grpId>");
            // The group tag wins over the caller's type. For example, a "TYPE_MESSAGE" whose
            // msgObj carries a non-empty <grpId> is filtered and sent as "TYPE_GROUP_MESSAGE".
            if (!AppUtils.isEmpty(groupId))
                type = "TYPE_GROUP_MESSAGE";

            // A preference blocks a type only when its stored value is the string "false". A
            // missing (null) or any other value lets the notification through.
            if(type.equals("TYPE_MESSAGE") && "false".equals(PrefsHolder.getInstance().appParams.cache.store.getString("NOTIFY_ALERTS")))
                return;

            if(type.equals("TYPE_LIVE_INVITATION") && !PrefsHolder.getInstance().appParams.notifyInvitationsEnabled())
                return;

            if(type.equals("TYPE_BRODCASTING") && "false".equals(PrefsHolder.getInstance().appParams.cache.store.getString("NOTIFY_LIVE_STREAMS")))
                return;

            if(type.equals("TYPE_GROUP_MESSAGE") && "false".equals(PrefsHolder.getInstance().appParams.cache.store.getString("NOTIFY_GROUPS")))
                return;

            if(type.equals("TYPE_STORY") && !PrefsHolder.getInstance().appParams.storiesNotifyEnabled())
                return;

            if(type.equals("TYPE_REACTION") && "false".equals(PrefsHolder.getInstance().appParams.cache.store.getString("NOTIFY_EMOJI_REACTIONS")))
                return;

            if ("TYPE_BRODCASTING".equals(type)) {
            } else if ("TYPE_LIVE_INVITATION".equals(type)) {
            }

            // A Post is used only to carry title and note into AppUtils.getDisplayText.
            Post notification = new Post();
            notification.setTitle(interest);
            notification.setNote(text);

            // reactions show the title as it is
            String body = "TYPE_REACTION".equals(type) ? notification.getTitle() : AppUtils.getDisplayText(notification, context);
            Intent intent = new Intent();
            intent.setAction("com.mobile.eris.service.NotificationServiceAction");
            // Setting the package keeps delivery inside this app, and
            // FLAG_INCLUDE_STOPPED_PACKAGES keeps it deliverable even if the app is in the stopped
            // state.
            intent.setPackage(context.getPackageName());
            intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            intent.putExtra("task", "notification");
            intent.putExtra("type", type);
            intent.putExtra("fromName", fromUserName);
            // Sent as a Long extra. The receiver reads it with getLongExtra and a default of 0.
            intent.putExtra("fromProfileId", fromProfileId);
            intent.putExtra("text", body);
            intent.putExtra("data", msgObj);
            // Because a non-empty groupId already forces the group type above, group messages
            // carry the groupId whenever the tag was present.
            if (type.equals("TYPE_GROUP_MESSAGE"))
                if (!AppUtils.isEmpty(groupId))
                    intent.putExtra("groupId", groupId);
            // Story notifications take their post id from the <storyPostId> tag of msgObj. The
            // receiver later uses it as the id passed to buildNotification.
            if (type.equals("TYPE_STORY"))
                intent.putExtra("storyPostId", AppUtils.getTagValue(msgObj, "<storyPostId>"));

            context.sendBroadcast(intent);

        } catch (Throwable ex) {
            // Throwable is caught, so any failure in filtering or sending is logged and the
            // notification is dropped.
            CrashReporter.instance.logError(ex, true);
        }
    }

}
