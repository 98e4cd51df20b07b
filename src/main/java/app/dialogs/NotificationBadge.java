/*
 * Keeps the drawer's unread-count badges in step with the counters in
 * AppSession.instance.settings, a MatchStats. addNotification raises counters for an incoming
 * message and decrementBadge lowers them. fetchCounts asks the server for fresh totals through the
 * activity's ImageLoader, passing this singleton as the ResultListener with request code 28.
 * onPreExecute builds that request's URL and onPostExecute stores the returned counts. The paths
 * that change counters then call refreshDrawerBadges, which writes them into the NavigationView
 * menu through setBadgeCount and hands the whole MatchStats to MainActivity.applyCounters.
 */
package app.dialogs;

import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.view.MenuItemCompat;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.VersusRoundController;
import app.gifts.PurchaseCallback;
import app.net2.ResultListener;
import app.storage.ImageLoader;
import app.streaming.mux.TaskHandler;
import app.ui.MessageListController;
import app.ui4.AppSession;

import com.google.android.material.navigation.NavigationView;
import com.mobile.eris.R;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.model.ItemPayload;
import com.mobile.eris.model.MatchStats;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class NotificationBadge implements ResultListener {
    /**
     * The single listener passed to every count request, so its notifyType field holds the type of
     * whichever request onPreExecute handled last.
     */
    public static final NotificationBadge instance = new NotificationBadge();
    public String notifyType;

    /**
     * Raises the group counter (streak) or the direct-message counter (score) when either flag is
     * set, then refreshes the badges. showNotification also posts a notification, and countUnread
     * raises the per-sender unread count. A null streak or score throws, and the Throwable catch
     * logs it and skips every later step.
     */
    public static void addNotification(String msgObj, String text, String fromUserName, Long fromProfileId, String interest, boolean countUnread, boolean showNotification) {
        try {
            if (showNotification || countUnread) {
                AppSession appSession = AppSession.instance;
                if (appSession.settings != null) {
                    // A message counts as a group message when its <grpId> tag is present and
                    // non-empty, otherwise as a direct message.
                    if (!AppUtils.isEmpty(AppUtils.extractTag(msgObj, "<grpId>"))) {
                        appSession.settings.setStreak(Integer.valueOf(appSession.settings.getStreak().intValue() + 1));
                    } else {
                        appSession.settings.setScore(Integer.valueOf(appSession.settings.getScore().intValue() + 1));
                    }
                    refreshDrawerBadges();
                }
            }
            if (showNotification) {
                NotificationHelper.INSTANCE.broadcastNotification(null, msgObj, "TYPE_MESSAGE", text, fromUserName, fromProfileId, interest);
            }
            // The unread count stored under key fromProfileId starts at 1 on its first message.
            if (countUnread) {
                // The returned instance is not used; the unread map is read through a static
                // field.
                MessageListController.getInstance();
                HashMap map = MessageListController.unreadCounts;
                Integer count = (Integer) map.get(fromProfileId);
                // For example, a sender stored at 2 goes to 3. HashMap accepts a null key, so a
                // null fromProfileId gets its own entry.
                map.put(fromProfileId, count != null ? count.intValue() + 1 : 1);
                ((MainActivity) TaskHandler.getInstance().context).updateTagCounters(fromProfileId);
            }
        } catch (Throwable th) {
            CrashReporter.instance.logError(th, true);
        }
    }

    /**
     * Subtracts l from the type's counter and clamps at 0. Unknown types change nothing but still
     * refresh. Group messages are skipped when streak is null; for the other types a null counter
     * or null count throws, and the error is logged.
     */
    public static void decrementBadge(String type, Long count) {
        try {
            MatchStats matchStats = AppSession.instance.settings;
            if (matchStats != null) {
                // Types map to counters: TYPE_MESSAGE to score, TYPE_VISITOR to points,
                // TYPE_NOTIFICATION to losses, TYPE_GIFT to goals and TYPE_GROUP_MESSAGE to
                // streak, the same five counters refreshDrawerBadges shows. A null type throws
                // here and is logged.
                if (type.equals("TYPE_MESSAGE")) {
                    matchStats.setScore(Integer.valueOf(matchStats.getScore().intValue() - count.intValue()));
                    // Example: a score of 3 minus a count of 5 gives -2, which is reset to 0. A
                    // Long count beyond the int range is truncated by intValue first.
                    if (matchStats.getScore().intValue() < 0) {
                        matchStats.setScore(0);
                    }
                } else if (type.equals("TYPE_VISITOR")) {
                    matchStats.setPoints(Integer.valueOf(matchStats.getPoints().intValue() - count.intValue()));
                    if (matchStats.getPoints().intValue() < 0) {
                        matchStats.setPoints(0);
                    }
                } else if (type.equals("TYPE_NOTIFICATION")) {
                    matchStats.setLosses(Integer.valueOf(matchStats.getLosses().intValue() - count.intValue()));
                    if (matchStats.getLosses().intValue() < 0) {
                        matchStats.setLosses(0);
                    }
                } else if (type.equals("TYPE_GIFT")) {
                    matchStats.setGoals(Integer.valueOf(matchStats.getGoals().intValue() - count.intValue()));
                    if (matchStats.getGoals().intValue() < 0) {
                        matchStats.setGoals(0);
                    }
                } else if (type.equals("TYPE_GROUP_MESSAGE") && matchStats.getStreak() != null) {
                    matchStats.setStreak(Integer.valueOf(matchStats.getStreak().intValue() - count.intValue()));
                    if (matchStats.getStreak().intValue() < 0) {
                        matchStats.setStreak(0);
                    }
                }
                refreshDrawerBadges();
            }
        } catch (Throwable th) {
            CrashReporter.instance.logError(th, true);
        }
    }

    /**
     * Reads the counters from AppSession and the drawer from the activity held by TaskHandler. If
     * that context is not a MainActivity, the cast throws and the error is logged.
     */
    public static void refreshDrawerBadges() {
        try {
            MatchStats matchStats = AppSession.instance.settings;
            NavigationView navigationView = (NavigationView) ((MainActivity) TaskHandler.getInstance().context).findViewById(R.id.nav_view);
            // Does nothing while the drawer view or the counters are missing, for example before
            // fetchCounts has created a MatchStats.
            if (navigationView == null || matchStats == null) {
                return;
            }
            Menu menu = navigationView.getMenu();
            // Badges are written in order, so a null counter unboxed partway throws and leaves the
            // later items with their previous badge.
            setBadgeCount(menu.findItem(R.id.nav_notifications), matchStats.getScore());
            MenuItem menuItemFindItem = menu.findItem(R.id.nav_mylist);
            // A negative streak hides the group-message entry instead of showing a badge. A null
            // streak throws here, before any later badge is updated.
            if (matchStats.getStreak().intValue() >= 0) {
                menuItemFindItem.setVisible(true);
                setBadgeCount(menuItemFindItem, matchStats.getStreak());
            } else {
                menuItemFindItem.setVisible(false);
            }
            setBadgeCount(menu.findItem(R.id.nav_visitors), matchStats.getPoints());
            setBadgeCount(menu.findItem(R.id.nav_matchstats), matchStats.getLosses());
            setBadgeCount(menu.findItem(R.id.nav_giftsHolder), matchStats.getGoals());
            ((MainActivity) TaskHandler.getInstance().context).applyCounters(matchStats);
        } catch (Throwable th) {
            CrashReporter.instance.logError(th, true);
        }
    }

    /**
     * Shows a count on the item's action view, which is cast to TextView. If the view already has
     * layout params they are cast to FrameLayout.LayoutParams. Items without an action view are
     * left alone. A count of 0 or less clears the text and makes the background transparent.
     */
    public static void setBadgeCount(MenuItem menuItem, int i) {
        TextView textView = (TextView) MenuItemCompat.getActionView(menuItem);
        if (textView != null) {
            if (i > 0) {
                // Counts above 99 are capped: 150 shows as "  +99  ".
                if (i > 99) {
                    i = 99;
                }
                textView.setTypeface(null, Typeface.NORMAL);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f);
                // The badge is a 30dp square with a 9dp top margin, converted to pixels for the
                // activity's screen density.
                int iDpToPx = AppUtils.dpToPx((MainActivity) TaskHandler.getInstance().context, 30);
                int iDpToPx2 = AppUtils.dpToPx((MainActivity) TaskHandler.getInstance().context, 9);
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) textView.getLayoutParams();
                // A view that has never been laid out has no params yet, so new wrap-content
                // params are created before the fixed size overwrites them.
                if (layoutParams == null) {
                    layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                }
                layoutParams.height = iDpToPx;
                layoutParams.width = iDpToPx;
                layoutParams.setMargins(0, iDpToPx2, 0, 0);
                textView.setGravity(Gravity.CENTER);
                textView.setLayoutParams(layoutParams);
                textView.setBackground(((MainActivity) TaskHandler.getInstance().context).getDrawable(R.drawable.ic_badge_viewer));
                textView.setTextColor(((MainActivity) TaskHandler.getInstance().context).getResources().getColor(R.color.app_write));
                // The padding spaces are part of the shown text; a count of 5 reads "  +5  ".
                textView.setText("  +" + String.valueOf(i) + "  ");
                return;
            }
            textView.setText("");
            textView.setBackgroundColor(0);
        }
    }

    /**
     * With firstCount true, the counters are first replaced by an empty MatchStats, and
     * onPostExecute then fills that new object. The reset happens before the session check, so it
     * also applies when no user is signed in.
     */
    public final void fetchCounts(boolean firstCount) {
        if (firstCount) {
            AppSession.instance.settings = new MatchStats();
        }
        // Counts are asked for a signed-in user only.
        if (!AppSession.instance.currentUser.hasValidSession()) {
            return;
        }
        try {
            VersusRoundController versusRoundController = ((MainActivity) TaskHandler.getInstance().context).appState;
            // Sends request 28 with notify type "A" and firstCount as the string "true" or
            // "false"; onPreExecute receives both as objArr. If activityRef is null, nothing is
            // sent.
            if (((ImageLoader) versusRoundController.activityRef) != null) {
                ((ImageLoader) versusRoundController.activityRef).execute(this, 28, false, "A", String.valueOf(firstCount));
            }
        } catch (Throwable th) {
            CrashReporter.instance.logError(th, true);
        }
    }

    /**
     * Acts only on request 28 with an enabled payload. Each key present and non-null in
     * extras.data overwrites one MatchStats field and absent keys keep their old values; the
     * badges are then refreshed. A non-numeric count makes getInt throw JSONException out of this
     * method, and so does a data value that is not an object.
     */
    @Override
    public final void onPostExecute(MainActivity mainActivity, int i, ItemPayload itemPayload) throws JSONException {
        if (i == 28 && itemPayload.isEnabled()) {
            MatchStats matchStats = AppSession.instance.settings;
            JSONObject extras = itemPayload.getExtras();
            if (extras != null && !extras.isNull("data")) {
                JSONObject jSONObject = extras.getJSONObject("data");
                if (jSONObject != null) {
                    // Five keys feed drawer badges: alarmCount (losses), giftCount (goals),
                    // messageCount (score), visitorCount (points) and groupMesageCount (streak).
                    // chatCount, friendshipRequestCount, interestCount, newsCount and mediaCount
                    // go to wins, fouls, rank, bonus and draws, which reach the activity only
                    // through applyCounters.
                    if (!jSONObject.isNull("alarmCount")) {
                        matchStats.setLosses(Integer.valueOf(jSONObject.getInt("alarmCount")));
                    }
                    if (!jSONObject.isNull("chatCount")) {
                        matchStats.setWins(Integer.valueOf(jSONObject.getInt("chatCount")));
                    }
                    if (!jSONObject.isNull("friendshipRequestCount")) {
                        matchStats.setFouls(Integer.valueOf(jSONObject.getInt("friendshipRequestCount")));
                    }
                    if (!jSONObject.isNull("giftCount")) {
                        matchStats.setGoals(Integer.valueOf(jSONObject.getInt("giftCount")));
                    }
                    if (!jSONObject.isNull("interestCount")) {
                        matchStats.setRank(Integer.valueOf(jSONObject.getInt("interestCount")));
                    }
                    if (!jSONObject.isNull("newsCount")) {
                        matchStats.setBonus(Integer.valueOf(jSONObject.getInt("newsCount")));
                    }
                    if (!jSONObject.isNull("mediaCount")) {
                        matchStats.setDraws(Integer.valueOf(jSONObject.getInt("mediaCount")));
                    }
                    if (!jSONObject.isNull("messageCount")) {
                        matchStats.setScore(Integer.valueOf(jSONObject.getInt("messageCount")));
                    }
                    if (!jSONObject.isNull("visitorCount")) {
                        matchStats.setPoints(Integer.valueOf(jSONObject.getInt("visitorCount")));
                    }
                    if (!jSONObject.isNull("groupMesageCount")) {
                        matchStats.setStreak(Integer.valueOf(jSONObject.getInt("groupMesageCount")));
                    }
                }
            }
            refreshDrawerBadges();
        }
    }

    /**
     * Builds the URL for request 28 and returns null for every other code. objArr holds the notify
     * type and the firstCount string from fetchCounts, so the URL is the notification service URL
     * followed by ?notifyType=A&firstCount=true or &firstCount=false.
     */
    @Override
    public final String onPreExecute(MainActivity mainActivity, int i, Object... objArr) {
        Long lParseLong = null;
        if (i != 28) {
            return null;
        }
        this.notifyType = (String) objArr[0];
        StringBuilder sb = new StringBuilder();
        com.huawei.hms.activity.StringFormatter.appendFormatted(R.string.serviceurl_notification, new Object[0], sb, "?notifyType=");
        sb.append(this.notifyType);
        sb.append("&firstCount=");
        sb.append(objArr[1]);
        String string = sb.toString();
        if (!"true".equals(objArr[1])) {
            return string;
        }
        // Creates the shared secondary PurchaseCallback on first use; the returned URL does not
        // depend on it.
        if (PurchaseCallback.secondaryInstance == null) {
            PurchaseCallback.secondaryInstance = new PurchaseCallback(18);
        }
        String preference = ((ImageLoader) ((MainActivity) TaskHandler.getInstance().context).appState.preferenceStore).getPreference("LAST_SERVICE_NEWS_MSGID");
        if (!AppUtils.isEmpty(preference)) {
            // A stored value that is not numeric makes parseLong throw NumberFormatException out
            // of this method.
            lParseLong = Long.parseLong(preference);
        }
        if (lParseLong == null) {
            return string;
        }
        // For example, a first count with a stored id of 42 ends in
        // &firstCount=true&lastNewsId=42; without a stored id the URL stops after firstCount.
        return string + "&lastNewsId=" + lParseLong;
    }
}
