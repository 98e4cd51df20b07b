/*
 * Holds process-wide session state in one mutable singleton, built in a static initializer so it
 * exists once the class loads. It starts with no current user or profile, an empty MatchStats,
 * guest off and ready on.
 */
package app.ui4;

import com.mobile.eris.model.AppSettings;
import com.mobile.eris.model.MatchStats;
import com.mobile.eris.model.Order;

public final class AppSession {
    public static final AppSession instance;
    public String sessionToken;
    /**
     * Starts null, and MultiSelectController reads getUserId() from it, so it must be set before
     * those actions run.
     */
    public com.mobile.eris.model.Order currentUser;
    public AppSettings userProfile;
    public MatchStats settings;
    public boolean isGuest;
    public boolean isReady;
    // The current user's profile fields under the names TrialDialog reads (SessionUser).
    public final SessionUser user = new SessionUser();

    static {
        AppSession s = new AppSession();
        s.currentUser = null;
        s.userProfile = null;
        s.settings = new MatchStats();
        s.isGuest = false;
        s.isReady = true;
        instance = s;
    }
}
