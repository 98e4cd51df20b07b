package R;

import android.content.DialogInterface;
import android.view.MenuItem;

import app.deviceinfo.CrashReporter;

/**
 * Closes the dialog, then makes the owner's live private or public (applyMutedState) and offers the other of the two menu items.
 */
public final class DialogConfirmListener implements DialogInterface.OnClickListener {
    public final LiveBroadcastScreen owner;
    public final boolean flag;
    public final MenuItem itemB;
    public final MenuItem itemC;

    public DialogConfirmListener(LiveBroadcastScreen owner, boolean flag, MenuItem itemB, MenuItem itemC) {
        this.owner = owner;
        this.flag = flag;
        this.itemB = itemB;
        this.itemC = itemC;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        try {
            // Dismissed first, so the dialog closes even when applying the state throws.
            dialogInterface.dismiss();
            LiveBroadcastScreen.applyMutedState(this.owner, this.flag, this.itemB, this.itemC);
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }
}
