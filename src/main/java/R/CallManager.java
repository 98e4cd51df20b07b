package R;

import app.ui4.LoadCallback;
import com.mobile.eris.model.Member;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The room's call: whether it runs, who is in it and the last state the server gave each member.
 * The screen hands it out through getCallManager. (The server's next-match events, which
 * ServerEventTask once handed here, go to the screen's NextMatchController.)
 */
public final class CallManager {
    public boolean active;
    public final ArrayList<Member> members = new ArrayList<>();
    public final HashMap<Long, String> states = new HashMap<>();

    public boolean isActive() {
        return active;
    }

    /**
     * Starts (or, with active false, stops) the call; a call started without keepMembers begins
     * with no members. The callback hears when the call has started.
     */
    public void start(boolean active, boolean keepMembers, LoadCallback callback) {
        this.active = active;
        if (!keepMembers) {
            members.clear();
            states.clear();
        }
        if (callback != null) callback.onSuccesfull();
    }

    public void addMember(Member member) {
        if (member == null) return;
        removeMember(member.getJoinedAt());
        members.add(member);
    }

    public void removeMember(Long userId) {
        for (int i = members.size() - 1; i >= 0; i--) {
            if (userId != null && userId.equals(members.get(i).getJoinedAt())) members.remove(i);
        }
        states.remove(userId);
    }

    public void handleUpdate(String state, Long userId) {
        states.put(userId, state);
    }
}
