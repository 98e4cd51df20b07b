/*
 * Click handler for a person on the broadcast screen, where action picks the result. 0 opens the
 * profile, 1 opens a chat, 2 sends a chat request at most once per user, and any other value shows
 * a user info dialog. Each branch logs errors instead of throwing, and on success each one also
 * hides the host panel.
 */
package R;

import android.content.Intent;
import android.view.View;

import com.mobile.eris.activity.ChatActivity;
import com.mobile.eris.activity.ProfileActivity;
import com.mobile.eris.model.Order;
import com.mobile.eris.profile.ProfileActions;

import java.util.HashMap;

import app.streaming.mux.TaskHandler;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.ui4.AppSession;

public final class ProfileActionListener implements View.OnClickListener {

   public final int action;
   public final Order person;
   public final LiveBroadcastScreen host;

   public ProfileActionListener(LiveBroadcastScreen host, Order person, int action) {
      this.action = action;
      this.host = host;
      this.person = person;
   }

   @Override
   public final void onClick(View v) {
      switch (action) {
         case 0:
            Order profile = person;
            // The host is used through its ChatOverlayPanel type here. The Intent is built from
            // mainActivity but started from activity.
            ChatOverlayPanel panel = this.host;
            try {
               Intent profileIntent = new Intent(panel.mainActivity, ProfileActivity.class);
               profileIntent.putExtra("PROFILE_ID", profile.getUserId());
               ((HashMap) TaskHandler.getInstance().target).put("PERSON", profile);
               (panel.activity).startActivity(profileIntent);
               panel.hidePanel(false);
            } catch (Exception x) {
               CrashReporter.instance.logError(x, true);
            }
            break;
         case 1:
            panel = this.host;
            try {
               Intent intent = new Intent(panel.activity, ChatActivity.class);
               intent.putExtra("PROFILE_ID", this.person.getUserId());
               intent.putExtra("SOURCE", "NOTIFIER");
               panel.activity.startActivity(intent);
               panel.hidePanel(false);
            } catch (Exception x) {
               CrashReporter.instance.logError(x, true);
            }
            break;
         case 2:
            Order chatUser = person;
            LiveBroadcastScreen screen = this.host;
            try {
               // Unlike the other branches, this one hides the panel with true, and it clears any
               // pending user before sending the request.
               screen.hidePanel(true);
               screen.pendingUser = null;
               // recentEntries keeps the ids already requested, so a second tap on the same user
               // only shows a toast. The id is added only after both request calls return.
               if (screen.recentEntries.contains(chatUser.getUserId())) {
                  screen.activity.showToast(AppUtils.getString(2131953058));
               } else {
                  ProfileActions.INSTANCE.requestOpenChat(chatUser, null);
                  screen.friendService.handleRequest(chatUser.getUserId(), AppSession.instance.currentUser.getName(), chatUser.getName());
                  screen.recentEntries.add(chatUser.getUserId());
               }
            } catch (Exception x) {
               CrashReporter.instance.logError(x, true);
            }
            break;
         default:
            screen = this.host;
            try {
               LiveBroadcastScreen.showUserInfoDialog(screen, this.person);
               screen.hidePanel(false);
            } catch (Exception x) {
               CrashReporter.instance.logError(x, true);
            }
      }
   }
}
