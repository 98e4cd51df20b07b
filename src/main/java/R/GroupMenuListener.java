/*
 * Handles clicks on the popup menu for a group on the live broadcast screen, using the owner
 * screen, the group and the owner flag given at construction. Two items open top lists with
 * different type codes. Three open report dialogs, each with its own report code and
 * SendActionListener index. One starts GroupListActivity for the group's user, and two build
 * confirmation dialogs. Every branch returns false.
 */
package R;

import android.content.Intent;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;

import com.mobile.eris.activity.GroupListActivity;
import com.mobile.eris.profile.ProfileActions;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;

public final class GroupMenuListener implements PopupMenu.OnMenuItemClickListener {
    public final LiveBroadcastScreen owner;
    public final com.mobile.eris.model.Order group;
    /**
     * Read only by the case at 53: when true, that item shows a toast instead of a confirmation
     * dialog.
     */
    public final boolean isOwner;

    public GroupMenuListener(LiveBroadcastScreen bc, boolean isOwner, com.mobile.eris.model.Order group) {
        this.owner = bc;
        this.isOwner = isOwner;
        this.group = group;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {

        // Item ids are matched as raw integers, so each case must equal the id used in the menu
        // resource exactly.
        switch (item.getItemId()) {
            case 2131364400:
                LiveBroadcastScreen.openTopList(owner, group, "TGE");
                return false;
            case 2131364399:
                LiveBroadcastScreen.openTopList(owner, group, "TDI");
                return false;
            case 2131364396:
                // Each report code is paired with a fixed listener index: S uses 0, W uses 1 and D
                // uses 2.
                ProfileActions.INSTANCE.showReportDialog(group, "S", new SendActionListener(this, 0));
                return false;
            case 2131364394:
                ProfileActions.INSTANCE.showReportDialog(group, "D", new SendActionListener(this, 2));
                return false;
            case 2131364398:
                ProfileActions.INSTANCE.showReportDialog(group, "W", new SendActionListener(this, 1));
                return false;
            case 2131364393: {
                Intent intent = new Intent(owner.activity, GroupListActivity.class);
                // The group list opens for the group's user id, with the member-groups flag passed
                // as the string "true".
                intent.putExtra("PROFILE_ID", group.getUserId());
                intent.putExtra("MEMBER_GROUPS", "true");
                owner.activity.startActivity(intent);
                return false;
            }
            case 2131364395:
                try {
                    if (!isOwner) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(owner.activity, 2132017570);

                        builder.setPositiveButton(AppUtils.getString(2131952484), new ConfirmDialogListener2(this, 0))
                                .setNegativeButton(AppUtils.getString(2131952468), new DialogDismissListener(3));
                        // The dialog is built in either case, but it is shown only while the
                        // activity is not finishing.
                        if (!owner.activity.isFinishing()) {
                            builder.setTitle(AppUtils.getString(2131952461))
                                    .setMessage(AppUtils.getString(2131951961)).create().show();
                        }
                    } else {
                        owner.activity.showToast("You can not do this operation for group owner");
                    }
                } catch (Exception ex) {
                    CrashReporter.instance.logError(ex, true);
                }
                break;
            // This case has no owner check and no try block, unlike the one above.
            case 2131364397:
                AlertDialog.Builder builder1 = new AlertDialog.Builder(owner.activity, 2132017570);
                builder1.setPositiveButton(AppUtils.getString(2131952484), new ConfirmDialogListener2(this, 1))
                        .setNegativeButton(AppUtils.getString(2131952468), new DialogDismissListener(4));
                if (!owner.activity.isFinishing()) {
                    builder1.setTitle(AppUtils.getString(2131952461))
                            .setMessage(AppUtils.decode("dDVk3u4dFqHaPLygNVGZYuHmE6wh1Go2tBiHQKRVbHsQwtdQcJLCuw==").concat("?")).create().show();
                }
                break;

        }
        return false;
    }

}
