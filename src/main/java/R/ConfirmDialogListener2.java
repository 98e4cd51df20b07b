/*
 * Handles the button of confirm dialogs opened from a group menu and reaches the broadcast screen
 * and the group through the owner. Kind 0 sends a remove action for the group's user, marks the
 * screen busy and reports the removal. Any other kind dismisses the dialog and sends a topic
 * message with code "T".
 */
package R;

import android.content.DialogInterface;

import app.deviceinfo.CrashReporter;
import app.ui4.AppSession;

public final class ConfirmDialogListener2 implements DialogInterface.OnClickListener {
    public final GroupMenuListener owner;
    public final int kind;

    public ConfirmDialogListener2(GroupMenuListener owner, int kind){
        this.kind = kind;
        this.owner=owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0:
                try {
                    LiveBroadcastScreen screen = owner.owner;
                    // The loader is created on first use and kept on the screen, so later actions
                    // reuse it.
                    if(screen.effectSession ==null){
                        screen.effectSession =new ProfileListLoader();
                    }
                    screen.effectSession.sendProfileAction(AppSession.instance.currentUser.getId(), owner.group.getUserId(), "remove");
                    dialog.dismiss();
                    // The dialog is dismissed and the screen marked busy before the removal is
                    // reported to the notifier.
                    screen.setBusy(true);
                    screen.profileNotifier.notifyRemoved(owner.group.getUserId(), owner.group.getParentId(), owner.group.getCreatorId(), owner.group.getName());
                } catch (Exception ex) {
                    CrashReporter.instance.logError(ex, true);
                }
                break;
            default:
                try {
                    dialog.dismiss();
                    LiveBroadcastScreen.sendTopicMessage(owner.owner, owner.group, "T");
                } catch (Exception ex) {
                    CrashReporter.instance.logError(ex, true);
                }
                break;
        }
    }
}
