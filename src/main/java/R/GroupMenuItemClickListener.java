/*
 * Handles a group's popup menu: choosing the report item opens ReportProfileTask's abuse-type
 * picker with the group id, the user id and the type "GR", while any other item is ignored.
 */
package R;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import com.mobile.eris.R;
import com.mobile.eris.profile.ReportProfileTask;

import app.deviceinfo.CrashReporter;

// Группы — обработка пункта popup-меню группы.
public final class GroupMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
    public final Long groupId;
    public final Long userId;

    public GroupMenuItemClickListener(GroupListAdapter owner, Long groupId, Long userId) {
        this.owner = owner;
        this.groupId = groupId;
        this.userId = userId;
    }

    public final GroupListAdapter owner;

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        try {
            // Every path returns false, including the report item and a caught exception, so the
            // menu is told the click was not consumed.
            if (item.getItemId() == R.id.report) {
                new ReportProfileTask(this.owner.activity, this.groupId, this.userId)
                        .showAbuseTypePicker("GR", null);
                return false;
            }
            return false;
        } catch (final Exception e) {
            CrashReporter.instance.logError(e, true);
            return false;
        }
    }
}
