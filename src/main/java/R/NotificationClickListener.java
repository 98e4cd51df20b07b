/*
 * Click handler for an entry of a TopListPanel, with the action fixed at construction. Action 1
 * opens a chat with the entry, action 2 sends a chat-open request only once per profile, and 0 or
 * any other value opens the entry's profile screen. Each branch reads the host panel and its item
 * and ends by hiding the panel's overlay; action 2 hides it first. Any exception is logged to
 * CrashReporter rather than being passed back to the click dispatcher.
 */
package R;

import android.content.Intent;
import android.view.View;

import com.mobile.eris.activity.ChatActivity;
import com.mobile.eris.activity.ProfileActivity;
import com.mobile.eris.model.ToggleItem;
import com.mobile.eris.profile.ProfileActions;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.streaming.mux.TaskHandler;

import java.util.HashMap;

public final class NotificationClickListener implements View.OnClickListener {

    public final ToggleItem item;
    public final TopListPanel host;
    public final int action;

    public NotificationClickListener(TopListPanel host, ToggleItem toggleItem, int action) {
        this.action = action;
        this.host = host;
        this.item = toggleItem;
    }

    @Override
    public final void onClick(View view) {
        switch(action) {
            case 0:
                final ToggleItem toggleItem = item;
                final TopListPanel topListPanel = host;
                try {
                    Intent intent = new Intent(topListPanel.activity, ProfileActivity.class);
                    intent.putExtra("PROFILE_ID", toggleItem.getId());
                    ((HashMap) TaskHandler.getInstance().target).put("PERSON", toggleItem.getCategory());
                    topListPanel.hostActivity.startActivity(intent);
                    topListPanel.hideOverlay();
                } catch (Exception e) {
                    CrashReporter instance = CrashReporter.instance;
                    instance.logError(e, true);
                }
                return;
            case 1:
                final TopListPanel topListPanel2 = host;
                try {
                    Intent chatIntent = new Intent(topListPanel2.hostActivity, ChatActivity.class);
                    // The chat is keyed by the category's profile id, not by the item's own id
                    // that the profile screen uses.
                    chatIntent.putExtra("PROFILE_ID", item.getCategory().getProfileId());
                    chatIntent.putExtra("SOURCE", "NOTIFIER");
                    topListPanel2.hostActivity.startActivity(chatIntent);
                    topListPanel2.hideOverlay();
                } catch (Exception e) {
                    CrashReporter instance4 = CrashReporter.instance;
                    instance4.logError(e, true);
                }
                return;
            case 2:
                final ToggleItem toggleItem2 = this.item;
                final TopListPanel topListPanel3 = this.host;
                try {
                    topListPanel3.hideOverlay();
                    // host.items records the profile ids already requested, so a repeat tap on the
                    // same profile shows a toast instead of sending a second request.
                    if (topListPanel3.items.contains(toggleItem2.getCategory().getProfileId())) {
                        topListPanel3.hostActivity.showToast(AppUtils.getString(2131953058));
                    } else {
                        ProfileActions.instance.requestOpenChat(toggleItem2.getCategory(), null);
                        // The id is added only after requestOpenChat returns, so a request that
                        // throws is not recorded and can be tried again.
                        topListPanel3.items.add(toggleItem2.getCategory().getProfileId());
                    }
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                return;
            // Any action value other than 1 and 2 takes this profile-opening path, the same as 0.
            default:
                final ToggleItem toggleItem3 = item;
                final TopListPanel topListPanel4 = host;
                try {
                    Intent intent = new Intent(topListPanel4.activity, ProfileActivity.class);
                    intent.putExtra("PROFILE_ID", toggleItem3.getId());
                    ((HashMap) TaskHandler.getInstance().target).put("PERSON", toggleItem3.getCategory());
                    topListPanel4.hostActivity.startActivity(intent);
                    topListPanel4.hideOverlay();
                } catch (Exception e) {
                    CrashReporter instance = CrashReporter.instance;
                    instance.logError(e, true);
                }
                return;
        }
    }
}
