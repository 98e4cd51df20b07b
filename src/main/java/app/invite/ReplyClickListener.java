/*
 * Handles clicks on an invite reply entry: action 0 opens the info dialog for the reply's Order,
 * and any other action opens that profile through InviteUi.
 */
package app.invite;

import app.deviceinfo.CrashReporter;
import app.effect.DialogController;

import android.view.View;

import com.mobile.eris.model.Order;

public final class ReplyClickListener implements View.OnClickListener {
    public final int action;
    public final InviteUi owner;
    public final Order reply;

    public ReplyClickListener(InviteUi owner, Order reply, int action) {
        this.action = action;
        this.owner = owner;
        this.reply = reply;
    }

    @Override
    public final void onClick(View v) {
        switch (this.action) {
            case 0:
                try {
                DialogController controller = this.owner.host;
                // One InfoDialog is created lazily, kept in the controller's pendingItem and
                // reused by later clicks; if pendingItem holds another type, the cast throws and
                // the error is only logged.
                if (controller.pendingItem == null) {
                    InfoDialog dialog = new InfoDialog();
                    dialog.host = controller;
                    controller.pendingItem = dialog;
                }
                ((InfoDialog) controller.pendingItem).showInfo(this.reply);
                break;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }
            case 1:
                // openProfile is called outside any catch, so its exceptions reach the caller.
                this.owner.openProfile(this.reply);
                return;
            default:
                this.owner.openProfile(this.reply);
                return;
        }
    }
}
