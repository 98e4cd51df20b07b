package R;

import com.mobile.eris.model.Member;

import java.util.ArrayList;

/**
 * Keeps the labels that the server's broadcast events give the room's members (one UserLabel a
 * member, found by the member's user id, getJoinedAt) and refreshes the screen's list when they
 * change. The screen hands it out through getLabelManager. (The server's guest-stream events that
 * ServerEventTask once handed here go to the screen's LiveVideoLayoutManager.)
 */
public final class LabelManager {
    public final LiveBroadcastScreen screen;
    public final ArrayList<UserLabel> labels = new ArrayList<>();

    public LabelManager(LiveBroadcastScreen screen) {
        this.screen = screen;
    }

    private UserLabel find(Long userId) {
        for (UserLabel entry : labels) {
            if (entry.user != null && userId != null && userId.equals(entry.user.getJoinedAt())) {
                return entry;
            }
        }
        return null;
    }

    public boolean contains(Long userId) {
        return find(userId) != null;
    }

    // The member joins with no label, or keeps the one it has.
    public void addMember(Member member) {
        if (member != null && find(member.getJoinedAt()) == null) {
            UserLabel entry = new UserLabel();
            entry.user = member;
            labels.add(entry);
        }
    }

    public void applyLabel(Member member, String label) {
        if (member == null) return;
        addMember(member);
        UserLabel entry = find(member.getJoinedAt());
        entry.user = member;
        entry.label = label;
        screen.refreshList();
    }

    /**
     * A null label takes the user's entry out (the user left); otherwise the label is set, and
     * with push a user with no entry yet gets one. silent leaves the list as it is shown.
     */
    public void updateLabel(boolean push, Long userId, String label, boolean silent) {
        UserLabel entry = find(userId);
        if (label == null) {
            if (entry != null) labels.remove(entry);
        } else if (entry != null) {
            entry.label = label;
        } else if (push) {
            entry = new UserLabel();
            entry.user = new Member();
            entry.user.setJoinedAt(userId);
            entry.label = label;
            labels.add(entry);
        }
        if (!silent) screen.refreshList();
    }

    // The member's entry takes the new member object; a non-null label replaces the old one.
    public void updateMember(Member member, String label, String content) {
        if (member == null) return;
        addMember(member);
        UserLabel entry = find(member.getJoinedAt());
        entry.user = member;
        if (label != null) entry.label = label;
        screen.refreshList();
    }

    // The host's list shows the labels, so it is refreshed there.
    public void remove(Long userId, boolean hostMode) {
        UserLabel entry = find(userId);
        if (entry != null) {
            labels.remove(entry);
            if (hostMode) screen.refreshList();
        }
    }
}
