/*
 * Click handler on a user entry of a broadcast screen. It hides the panel and clears
 * touchStartTime, then sends the user's id and name to the server with command 417. In order, it
 * refuses with a toast when the user is the chat session's current user, when checkMembership is
 * set and the user is blocked, or when isGroupOwner is set.
 */
package R;

import android.view.View;

import app.deviceinfo.CrashReporter;

import com.mobile.eris.R;
import com.mobile.eris.model.Order;

public final class UserActionClickListener implements View.OnClickListener {

    public final boolean checkMembership;
    public final boolean isGroupOwner;
    public final LiveBroadcastScreen owner;
    public final Order user;

    public UserActionClickListener(LiveBroadcastScreen owner, Order user, boolean checkMembership, boolean isGroupOwner) {
        this.owner = owner;
        this.user = user;
        this.checkMembership = checkMembership;
        this.isGroupOwner = isGroupOwner;
    }

    @Override
    public void onClick(View v) {
        Order order = this.user;
        LiveBroadcastScreen screen = this.owner;
        try {
            screen.setPanelHidden(true);
            screen.touchStartTime = null;
            if (!order.getUserId().equals(screen.chatSession.getCurrentUserId())) {
                // The blocked-user check runs only when checkMembership is set.
                if (!checkMembership || !screen.chatSession.isBlockedUser(order.getUserId())) {
                    if (!isGroupOwner) {
                        ChatCommandHandler handler = screen.chatCommandHandler;
                        Long boardUserId = order.getUserId();
                        String userName = order.getName();
                        handler.sendToServer(handler.screen.session.getUserId(),
                                boardUserId + "|" + userName,
                                417);
                        return;
                    }
                    screen.activity.showToast("You can not do this operation for group owner");
                    return;
                }
                screen.activity.showToast(R.string.this_user_blocked);
                return;
            }
            screen.activity.showToast(R.string.this_user_self);
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }
}
