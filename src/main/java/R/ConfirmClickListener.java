/*
 * Handles a dialog button by sending a profile action for one user and showing a snackbar. Kind 0
 * sends "request". Any other kind sends "remove", then clears the profile's archived flag and
 * redraws the adapter. Both pass the profile's id and the current user's id from AppSession.
 */
package R;

import android.content.DialogInterface;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.ui4.AppSession;

import com.mobile.eris.model.UserProfile;

public final class ConfirmClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final GroupListAdapter adapter;
    public final UserProfile profile;

    public ConfirmClickListener(GroupListAdapter adapter, UserProfile target, int kind) {
        this.kind = kind;
        this.adapter = adapter;
        this.profile = target;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        switch (this.kind) {
            case 0:
                try {
                    // If the send throws, the dialog stays open, no snackbar is shown, and the
                    // exception goes to CrashReporter.
                    this.adapter.itemHelper.sendProfileAction(this.profile.getId(), AppSession.instance.currentUser.getUserId(), "request");
                    this.adapter.activity.showSnackBar(AppUtils.getString(2131951953));
                    dialogInterface.dismiss();
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }
            default:
                GroupListAdapter groupListAdapter = this.adapter;
                UserProfile userProfile = this.profile;
                try {
                    // Each step runs only if the one before it succeeded. A failed send therefore
                    // leaves the archived flag and the list as they were.
                    groupListAdapter.itemHelper.sendProfileAction(userProfile.getId(), AppSession.instance.currentUser.getUserId(), "remove");
                    groupListAdapter.activity.showSnackBar(AppUtils.getString(2131951957));
                    dialogInterface.dismiss();
                    // The local row is updated and redrawn as soon as sendProfileAction returns.
                    userProfile.setArchived(false);
                    groupListAdapter.notifyDataSetChanged();
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }
        }
    }
}
