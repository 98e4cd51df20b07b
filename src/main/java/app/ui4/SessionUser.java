package app.ui4;

import com.mobile.eris.model.Order;

/**
 * The signed-in user's profile fields as AppSession.user hands them out (a trial's success copies
 * them onto the player's chat member, TrialDialog.onStateReceived). Each reads the current user,
 * AppSession.currentUser, under the name the callers use.
 */
public final class SessionUser {

    private static Order current() {
        return AppSession.instance.currentUser;
    }

    public Long getCurrentUserId() { return current().getUserId(); }
    public Long getProfileId() { return current().getProfileId(); }
    public String getName() { return current().getName(); }
    public String getAbout() { return current().getAboutMe(); }
    public String getHomepage() { return current().getUrl(); }
    public Long getSignatureId() { return current().getGestureId(); }
    public Long getCityId() { return current().getCityId(); }
    public Long getLastUpdate() { return current().getVersion(); }

    public Long getPointCount() {
        Integer score = current().getScore();
        return score != null ? Long.valueOf(score.longValue()) : null;
    }
}
