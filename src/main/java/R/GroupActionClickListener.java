/*
 * Dispatches taps on a group row to one of six actions chosen by the code given at construction.
 * These are the block or remove dialogs, member lists in two load modes, the profile behind the
 * group's type, or the group screen itself. Screens opened here get their group or person object
 * from the shared map in TaskHandler.getInstance().target, and the intent carries at most a load
 * type or profile id. Each branch catches and logs its own exception, so none leaves onClick.
 */
package R;

import android.content.Intent;
import android.view.View;

import com.mobile.eris.activity.GroupActivity;
import com.mobile.eris.activity.GroupMembersActivity;
import com.mobile.eris.activity.ProfileActivity;
import com.mobile.eris.model.UserProfile;

import app.streaming.mux.TaskHandler;
import app.deviceinfo.CrashReporter;

import java.util.HashMap;

// Группы — клики по элементам списка групп.
public final class GroupActionClickListener implements View.OnClickListener {
    /**
     * 0 blocks, 1 removes, 2 lists members with "M", 3 lists members with "R", 4 opens the
     * profile, and any other value opens GroupActivity.
     */
    public final int action;

    public GroupActionClickListener(GroupListAdapter owner, UserProfile group, int action) {
        this.action = action;
        this.owner = owner;
        this.group = group;
    }

    public final GroupListAdapter owner;
    public final UserProfile group;

    @Override
    public final void onClick(View ignore) {
        switch (action) {
            case 0:
                try {
                    GroupListAdapter.showBlockDialog(owner, group);
                } catch (final Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                break;
            case 1:
                try {
                    GroupListAdapter.showRemoveDialog(owner, group);
                } catch (final Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                break;
            case 2:
                try {
                    final GroupListAdapter groupListAdapter = owner;
                    // The group is put into the shared map under "GROUP" before startActivity is
                    // called.
                    final Intent intent = new Intent(groupListAdapter.activity, GroupMembersActivity.class);
                    ((HashMap) TaskHandler.getInstance().target).put("GROUP", group);
                    intent.putExtra("LOAD_TYPE", "M");
                    groupListAdapter.activity.startActivity(intent);
                } catch (final Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                break;
            case 3:
                try {
                    final GroupListAdapter groupListAdapter2 = owner;
                    final Intent intent2 = new Intent(groupListAdapter2.activity, GroupMembersActivity.class);
                    ((HashMap) TaskHandler.getInstance().target).put("GROUP", group);
                    // Same as action 2 except for the load type, "R" instead of "M".
                    intent2.putExtra("LOAD_TYPE", "R");
                    groupListAdapter2.activity.startActivity(intent2);
                } catch (final Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                break;
            case 4:
                try {
                    final GroupListAdapter groupListAdapter3 = owner;
                    final Intent intent3 = new Intent(groupListAdapter3.activity, ProfileActivity.class);
                    // The profile shown is the object returned by group.getType(): its id goes in
                    // the intent as PROFILE_ID and the object itself goes in the shared map under
                    // "PERSON".
                    intent3.putExtra("PROFILE_ID", group.getType().getId());
                    ((HashMap) TaskHandler.getInstance().target).put("PERSON", group.getType());
                    groupListAdapter3.activity.startActivity(intent3);
                } catch (final Exception e4) {
                    CrashReporter.instance.logError(e4, true);
                }
                break;
            default:
                try {
                    final GroupListAdapter groupListAdapter4 = owner;
                    final Intent intent4 = new Intent(groupListAdapter4.activity, GroupActivity.class);
                    ((HashMap) TaskHandler.getInstance().target).put("GROUP", group);
                    // No intent extras are added here; only the shared-map entry carries the
                    // group.
                    groupListAdapter4.activity.startActivity(intent4);
                } catch (final Exception e5) {
                    CrashReporter.instance.logError(e5, true);
                }
                break;
        }
    }
}
