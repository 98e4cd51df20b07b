package R;

import com.mobile.eris.model.Member;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The room's invites: the guest invites the server sends and takes back, and the invites still
 * pending when the user joins. The screen hands it out through getInviteManager.
 */
public final class InviteManager {
    public final InviteList guestInvites = new InviteList();
    public final InviteList pendingInvites = new InviteList();

    public InviteList getGuestInvites() {
        return guestInvites;
    }

    public InviteList getPendingInvites() {
        return pendingInvites;
    }

    // The members invited, each with the content its invite came with.
    public static final class InviteList {
        public final ArrayList<Member> members = new ArrayList<>();
        public final HashMap<Long, String> contents = new HashMap<>();

        public void onInvite(Member member, String content) {
            if (member == null) return;
            onInviteRemoved(member, null);
            members.add(member);
            contents.put(member.getJoinedAt(), content);
        }

        public void onInviteRemoved(Member member, String content) {
            if (member == null) return;
            Long userId = member.getJoinedAt();
            for (int i = members.size() - 1; i >= 0; i--) {
                if (userId != null && userId.equals(members.get(i).getJoinedAt())) members.remove(i);
            }
            contents.remove(userId);
        }

        public void onPendingInvite(Member member, String content) {
            onInvite(member, content);
        }
    }
}
