package R;

import com.mobile.eris.model.Member;
import com.mobile.eris.model.Order;

import app.ui4.AppSession;

/**
 * The screen's view of the user in the room's chat (LiveBroadcastScreen.chatSession): who the
 * current user is, which room members the server has blocked (ServerEventTask sets Member's
 * blocked flag), and whether the room plays without video (the activity's audioOnly), in which
 * case the preview shows the user's image instead of the small video.
 */
public final class ChatSession {
    private final LiveBroadcastScreen screen;

    public ChatSession(LiveBroadcastScreen screen) {
        this.screen = screen;
    }

    public Long getCurrentUserId() {
        return AppSession.instance.currentUser.getUserId();
    }

    public Order getCurrentOrder() {
        return AppSession.instance.currentUser;
    }

    public boolean isBlockedUser(Long userId) {
        if (screen.members != null && userId != null) {
            for (Member member : screen.members) {
                if (userId.equals(member.getJoinedAt())) {
                    return member.isBlocked();
                }
            }
        }
        return false;
    }

    public boolean isMobileAppMode() {
        return screen.activity != null && screen.activity.audioOnly;
    }
}
