/*
 * Keeps the locally synced call log, which SyncManager holds as an ItemCollection of UserAccount
 * entries, and shows it in a paged grid. New calls are added through saveCallLog, markCallsRead
 * flags the entries with one id, and showCallList flags every entry. Each of these paths saves the
 * collection and then asks the context held by TaskHandler to refresh its unread counts, so that
 * context must be a MainActivity.
 */
package app.ui;

import android.widget.GridView;

import com.google.android.gms.common.util.CollectionUtils;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.MainActivity;

import app.deviceinfo.CrashReporter;
import app.deviceinfo.DateUtils;
import app.deviceinfo.SyncManager;
import app.dialogs.NotificationBadge;
import app.gifts.GiftItemClickListener;
import java.util.List;
import app.streaming.mux.TaskHandler;
import app.ui4.GridPager;
import app.ui4.ActivityTracker;
import com.mobile.eris.model.ItemCollection;
import com.mobile.eris.model.Order;
import com.mobile.eris.model.UserAccount;

public final class CallsScreen extends GridPager {
    /**
     * Does nothing for a null id or an empty log. Every entry whose id matches is flagged, not
     * only the first. The log is saved and the counts refreshed only when at least one entry
     * changed, and any exception is reported and swallowed.
     */
    public static void markCallsRead(Long callId) {
        try {
            if (callId != null) {
                ItemCollection cl = SyncManager.getInstance().getCalls();
                if (cl != null) {
                    if (cl.getItems() != null && cl.getItems().size() > 0) {
                        boolean add = false;
                        for (UserAccount item : (List<UserAccount>) cl.getItems()) {
                            if (callId.equals(item.getId()) == true) {
                                //mark as read
                                item.setGrade('R');
                                item.setDeleted(true);
                                add = true;
                            }
                        }
                        if (add == true) {
                            SyncManager.getInstance().saveCalls(cl);
                            ((MainActivity) TaskHandler.getInstance().context).updateUnreadNotifications(null, cl);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            CrashReporter.instance.logError(ex, true);
        }
    }

    /**
     * Copies the given Order's fields onto a new UserAccount with a freshly generated id and the
     * current time as its version, then appends it to the log. Returns that id, or null when the
     * order is null or any step throws.
     */
    public static Long saveCallLog(Order userId, char grade, boolean isVideo) {
        try {
            //New Call
            UserAccount ua = new UserAccount(0);
            if (userId != null) {
                ua.setCount(userId.getAge());
                ua.setName(userId.getName());
                ua.setTimestamp(userId.getCreatorId());
                ua.setOwnerId(userId.getUserId());
                ua.setEmail(userId.getMessage());
                ua.setPhone(userId.getCity());
                ua.setActive(userId.isAccessible());
                ua.setParentId(userId.getParentId());
                ua.setGrade(grade);
                ua.setVersion(DateUtils.now().getTime());
                ua.setCode(userId.getIdentifier());
                ua.setStatus(isVideo ? 'V' : 'A');
                ua.setId(DateUtils.generateId());
                // Only grade 'M' leaves the entry unflagged. An entry saved with grade 'M' stays
                // that way until markCallsRead or showCallList flags it, while every other grade
                // is stored already flagged.
                ua.setDeleted(grade == 'M' ? false : true);
                ItemCollection cl = SyncManager.getInstance().addCallEntry(ua);
                ((MainActivity) TaskHandler.getInstance().context).updateUnreadNotifications(null, cl);
                return ua.getId();
            }
        } catch (Exception ex) {
            CrashReporter.instance.logError(ex, true);
        }
        return null;
    }

    @Override
    public final void loadPage(int position) {
        // Only records the requested page; nothing is loaded here.
        this.pageNumber = position;
    }

    /**
     * Opening the list flags every stored call, saves the log and refreshes the unread counts
     * before the grid is shown.
     */
    public final void showCallList() {
        MainActivity activity = (MainActivity) TaskHandler.getInstance().context;
        GridView gridView = (GridView) ActivityTracker.getTopActivity()
                .getViewFromLayout(Integer.valueOf(2131558637), Integer.valueOf(2131363158));
        UserAccount[] list = null;
        ItemCollection cl = SyncManager.getInstance().getCalls();
        // With no stored calls, list stays null and the adapter is built from null.
        if (cl != null && CollectionUtils.isEmpty(cl.getItems()) == false) {
            list = new UserAccount[cl.getItems().size()];
            for (int i = 0; i < cl.getItems().size(); i++) {
                list[i] = (UserAccount) cl.getItems().get(i);
                list[i].setDeleted(true);
            }
            SyncManager.getInstance().saveCalls(cl);
            activity.updateUnreadNotifications(null, cl);
        }
        adapter = new ContactAdapter(list);
        gridView.setOnItemClickListener(new GiftItemClickListener(this, activity, 1));

        activity.showPage(gridView, 2131952540);
        // Lowers the calls badge by a fixed 50, passed as a long.
        NotificationBadge.decrementBadge("TYPE_CALLS", Long.parseLong(String.valueOf(50)));
        super.attachTo(gridView);
        // Reset after attachTo so paging starts again from the first page.
        pageNumber = 0;
    }

}
