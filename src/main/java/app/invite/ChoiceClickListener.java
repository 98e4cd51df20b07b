/*
 * Handles the buttons of an invite dialog, with the action code choosing what a click sends
 * through InviteUi. Codes 0 to 3 first dismiss the dialog kept as the container's tag. Code 0 then
 * sends a profile invite, and codes 1 to 3 send a preset reply whose index is the code minus one,
 * so 1 to 3 give 0 to 2. Any other code opens a free-text input dialog and leaves this dialog
 * open. Failures are caught and logged separately in each branch.
 */
package app.invite;

import app.deviceinfo.CrashReporter;
import app.ui3.CallbackHandler;

import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;

import com.mobile.eris.model.LiveRoom;
import com.mobile.eris.model.Order;

public final class ChoiceClickListener implements View.OnClickListener {
    public final int action;
    public final InviteUi owner;
    public final ViewGroup container;
    public final LiveRoom invite;
    public final Order model;


    public ChoiceClickListener(InviteUi owner, ViewGroup container, LiveRoom invite, Order model, int action) {
        this.action = action;
        this.owner = owner;
        this.container = container;
        this.invite = invite;
        this.model = model;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                try {
                    ((AlertDialog) this.container.getTag()).dismiss();
                    InviteUi.sendProfileInvite(this.owner, this.invite, this.model);
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                return;
            case 1:
                try {
                    ((AlertDialog) this.container.getTag()).dismiss();
                    // Same invite and model as the other reply cases; only the trailing index
                    // differs between codes 1, 2 and 3.
                    InviteUi.sendInviteReply(this.owner, this.invite, this.model, null, 0);
                } catch (Exception e2) {
                    CrashReporter.instance.logError(e2, true);
                }
                return;
            case 2:
                try {
                    ((AlertDialog) this.container.getTag()).dismiss();
                    InviteUi.sendInviteReply(this.owner, this.invite, this.model, null, 1);
                } catch (Exception e3) {
                    CrashReporter.instance.logError(e3, true);
                }
                return;
            case 3:
                try {
                    ((AlertDialog) this.container.getTag()).dismiss();
                    InviteUi.sendInviteReply(this.owner, this.invite, this.model, null, 2);
                } catch (Exception e4) {
                    CrashReporter.instance.logError(e4, true);
                }
                return;
            default:
                try {
                    // The text dialog reports back through a CallbackHandler wrapping this
                    // listener, so the entered text returns here rather than to InviteUi directly.
                    InviteUi.showTextInputDialog(this.owner, new CallbackHandler(this, 28));
                } catch (Exception e5) {
                    CrashReporter.instance.logError(e5, true);
                }
                return;
        }
    }
}
