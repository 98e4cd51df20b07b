/*
 * Click handler for a member entry on a live broadcast screen, with all of its state fixed at
 * construction. It first shows the panel and clears the touch start time. It then refuses group
 * owners and the chat session's current user with a toast. Otherwise, with isBlocking set, it
 * sends a payload of profile id and name to the server and calls requestBlockProfile with false.
 * With isBlocking clear, it opens the delay picker instead. Errors at either level are logged
 * through CrashReporter.
 */
package R;

import android.view.View;

import app.gifts.PurchaseCallback;
import app.ui4.AppSession;
import app.deviceinfo.CrashReporter;

import com.mobile.eris.model.Order;
import com.mobile.eris.profile.ProfileActions;

/**
 * Either unblocks a chat user (the room hears it, 444) or opens the delay picker for them, depending on isBlocking.
 */
public final class FollowClickListener implements View.OnClickListener {

    public final boolean isGroup;
    public final LiveBroadcastScreen owner;
    public final Order user;
    public final boolean checkMembership;
    public final boolean isBlocking;

    public FollowClickListener(LiveBroadcastScreen owner, boolean isGroup, Order user, boolean checkMembership, boolean isBlocking) {
        this.owner = owner;
        this.isGroup = isGroup;
        this.user = user;
        this.checkMembership = checkMembership;
        this.isBlocking = isBlocking;
    }

    @Override
    public void onClick(View v) {
        Order target = this.user;
        LiveBroadcastScreen screen = this.owner;
        try {
            // Runs before any check, so the panel state and the touch time change even when the
            // click is then refused.
            screen.setPanelHidden(false);
            screen.touchStartTime = null;
            // Starts as the app session user's id and is replaced by the chat session's current
            // user id only when checkMembership is set, so the id passed on depends on that flag.
            Long currentUserId = AppSession.instance.currentUser.getUserId();
            if (isGroup) {
                screen.activity.showToast("You can not do this operation for group owner");
            } else if (!target.getUserId().equals(screen.chatSession.getCurrentUserId())) {
                boolean checkMembership = this.checkMembership;
                boolean block = this.isBlocking;
                try {
                    if (checkMembership) {
                        currentUserId = screen.chatSession.getCurrentUserId();
                        // These checks apply only on the non-blocking path; with isBlocking set,
                        // the payload is sent without them.
                        if (!block) {
                            if (target.getUserId().equals(screen.chatSession.getCurrentUserId())) {
                                screen.activity.showToast(2131951859);
                                return;
                            }
                            if (screen.chatSession.isBlockedUser(target.getUserId())) {
                                screen.activity.showToast(2131951860);
                                return;
                            }
                        }
                    }
                    if (block) {
                        // Tagged payload with the target's id and name; id 42 gives
                        // <ub_profileId>42</ub_profileId> followed by the ub_name element.
                        String payload = "<ub_profileId>" + target.getUserId() + "</ub_profileId><ub_name>"
                                + target.getName() + "</ub_name>";
                        ChatCommandHandler handler = screen.chatCommandHandler;
                        // Sent as coming from the user id of the handler's own screen session,
                        // with command code 444.
                        handler.sendToServer(handler.screen.session.getUserId(), payload,
                                444);
                        ProfileActions.INSTANCE.requestBlockProfile(currentUserId, target.getUserId(), false,
                                new PurchaseCallback(28));
                    } else {
                        LiveBroadcastScreen.showDelayPicker(screen, currentUserId, target);
                    }
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
            } else {
                // Reached when the target is the chat session's current user.
                screen.activity.showToast(2131951859);
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }
}
