/*
 * Keeps one MessageListController session, created on first use with a TranslationPanel. It feeds
 * that session ProfileBundle2 objects cached per user in a static map keyed by getJoinedAt.
 * bindUser creates and caches a bundle when none exists, links it to an order and the current
 * user, and shows the panel's dialog. applyMessageFilter passes a qualifying member's cleaned
 * address text to translateMessage, using an already cached, active bundle.
 */
package R;

import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.model.Member;
import com.mobile.eris.model.Order;
import com.mobile.eris.model.ProfileBundle2;
import com.mobile.eris.model.AccountRecord;

import java.util.HashMap;
import java.util.Locale;

import app.ui4.AppSession;
import app.deviceinfo.AccountHelper;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;

public final class LiveStreamController extends Object {

    public Member user;
    public app.ui.MessageListController session;
    public LiveBroadcastScreen presenter;
    public LiveVideoBroadcastActivity activity;
    /**
     * Static, so every controller shares it; applyMessageFilter only reads from it, so a member
     * with no entry is skipped.
     */
    public static final HashMap userCache = new HashMap();

    public final void bindUser(Member user, Order order) {
        try {
            this.user = user;
            // Created once, then reused by later calls of either method.
            if (this.session == null) {
                this.session = new app.ui.MessageListController();
                this.session.paginator = new app.ui.TranslationPanel(this.session, this.activity, true);
            }
            ProfileBundle2 profileBundle = (ProfileBundle2) LiveStreamController.userCache.get(this.user.getJoinedAt());
            if (profileBundle == null) {
                ProfileBundle2 fromServer = new ProfileBundle2(0);
                AccountRecord acc = new AccountRecord(0);
                fromServer.setDetails(acc);
                AccountHelper.getInstance().getClass();
                acc.setName(AccountHelper.getLanguage(this.activity, true));
                if (AppUtils.isEmpty(this.user.getEmail())) {
                    String country = this.user.getWebsite();
                    Locale[] locales = Locale.getAvailableLocales();
                    String language = null;
                    // Keeps the language of the latest locale whose country matches the website
                    // value, stopping early only when that language also equals it. "FR" stops at
                    // fr_FR with "fr", while "US" never stops early and ends with the last US
                    // locale's language in array order. No match leaves the label null.
                    for (Locale locale : locales) {
                        if (locale.getCountry().equalsIgnoreCase(country)) {
                            language = locale.getLanguage();
                            if (locale.getLanguage().equalsIgnoreCase(country)) {
                                language = locale.getLanguage();
                                break;
                            }
                        }
                    }
                    acc.setLabel(language);
                } else {
                    acc.setLabel(this.user.getEmail());
                }
                profileBundle = fromServer;
                // Later calls for the same join time reuse this bundle and its label instead of
                // recomputing them.
                LiveStreamController.userCache.put(this.user.getJoinedAt(), profileBundle);
            }
            this.session.messages = profileBundle;
            // Header, owner id and parent id are reset on every call, even for a cached bundle,
            // and the order's URL receives the label.
            profileBundle.setHeader(order);
            AccountRecord details = this.session.messages.getDetails();
            details.setParentId(AppSession.instance.currentUser.getId());
            details.setOwnerId(this.user.getJoinedAt());
            order.setUrl(details.getLabel());
            this.session.paginator.updateHeaderIcon();
            this.session.paginator.showDialog(
                    new app.callback.CallbackRouter(
                            this,
                            14
                    ),
                    Boolean.TRUE
            );
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }


    public final void applyMessageFilter(Member member) {
        try {
            if (member != null) {
                // A member qualifies only with a non-empty address, zero experience, offline, not
                // premium and no role, and the cached bundle's details must be active.
                if (!AppUtils.isEmpty(member.getAddress()) && member.getExperience() == 0 && !member.isOnline() && !member.isPremium() && member.getRole() == null) {
                    ProfileBundle2 profileBundle = (ProfileBundle2) LiveStreamController.userCache.get(member.getJoinedAt());
                    if (profileBundle != null && profileBundle.getDetails() != null && profileBundle.getDetails().isActive()) {
                        if (this.session == null) {
                            this.session = new app.ui.MessageListController();
                            this.session.paginator = new app.ui.TranslationPanel(this.session, this.activity, true);
                        }
                        this.session.messages = profileBundle;
                        String address = member.getAddress();
                        // Takes the text between the first "{" and the first "}" when both exist,
                        // else the text before "<font", else the whole address, then keeps what
                        // follows the first "|". For "{en|Hello}" this gives "en|Hello" and then
                        // "Hello". A "}" before the first "{" makes substring throw, which is
                        // logged.
                        String address2 = address.indexOf("{") != -1 && address.indexOf("}") != -1 ? address.substring(address.indexOf("{") + 1, address.indexOf("}")) : address.indexOf("<font") != -1 ? address.substring(0, address.indexOf("<font")) : address;
                        if (address2.indexOf("|") != -1) {
                            address2 = address2.substring(address2.indexOf("|") + 1);
                        }
                        this.session.paginator.translateMessage(this.presenter, address2, member, "&");
                    }
                }
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }
}
