package R;

import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.model.Member;

/**
 * A hosted live room as its filter dialog and profile prompt see it: the activity hosting it, the
 * country settings store (services, CountryFilter's keys), the filter choices and whether a
 * profile dialog is open.
 */
public final class LiveRoom {
    public LiveVideoBroadcastActivity host;
    public CountryFilter services;
    public String allowedCountries;
    public String blockedCountries;
    public boolean filterEnabled;
    // The choices last applied, read back through the filter's getters.
    public BroadcastFilter filterSettings = new BroadcastFilter();
    public int filterMode;
    public int filterFlags;
    public boolean privateRoom;
    public boolean dialogOpen;

    public final boolean isPrivateRoom() {
        return privateRoom;
    }

    /**
     * Takes the filter the broadcaster now applies as the room's current choices.
     */
    public final void refreshFilter(boolean applied) {
        if (applied && host.getBroadcaster() != null) {
            filterSettings = host.getBroadcaster().filter;
        }
    }

    public final void openProfile(Member member, boolean showCard, boolean animate) {
        host.screen.openMember(member, showCard, animate);
    }
}
