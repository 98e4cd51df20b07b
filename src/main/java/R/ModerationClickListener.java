/*
 * Turns a click on a member row into MembersAdapter.removeMember with the action picked at
 * construction: 0 sends approve, 1 reject, any other value remove. Errors are logged.
 */
package R;

import android.view.View;

import app.deviceinfo.CrashReporter;
import com.mobile.eris.model.DatedRecord;

public final class ModerationClickListener implements View.OnClickListener {
	
	public final MembersAdapter owner;
	public final DatedRecord item;
	/**
	 * Any value other than 0 or 1 becomes remove, not an error.
	 */
	public final int action;
	
	public ModerationClickListener(MembersAdapter groupMemberController, DatedRecord member, int action) {
		this.action = action;
		this.owner = groupMemberController;
		this.item = member;
	}

	@Override  // android.view.View$OnClickListener
	public final void onClick(View view) {
		switch(this.action) {
		case 0: {
			try {
				MembersAdapter.removeMember(this.owner, this.item, "approve");
			}
			catch(Exception e) {
				CrashReporter.instance.logError(e, true);
			}
			break;
		}
		case 1: {
			try {
				MembersAdapter.removeMember(this.owner, this.item, "reject");
			}
			catch(Exception e) {
				CrashReporter.instance.logError(e, true);
			}
			break;
		}
		default: {
			try {
				MembersAdapter.removeMember(this.owner, this.item, "remove");
			}
			catch(Exception e) {
				CrashReporter.instance.logError(e, true);
			}
		}
		}
	}
}
