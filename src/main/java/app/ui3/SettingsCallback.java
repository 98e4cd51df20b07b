/*
 * Writes values chosen in the broadcast settings into its dialog: a single int into one of two
 * fields picked by kind, or a range into the live room, after which the limit label and counters
 * are refreshed.
 */
package app.ui3;

import app.deviceinfo.CrashReporter;
import app.ui4.PairListener;
import com.mobile.eris.model.LiveRoom;

public final class SettingsCallback implements PairListener, ValueCallback {
    public final int kind;
    public final BroadcastSettingsDialog owner;

    public SettingsCallback(BroadcastSettingsDialog dialog, int kind) {
        this.kind = kind;
        this.owner = dialog;
    }

    @Override
    public void setValue(int value) {
        // Kind 1 sets maxViewers; every other kind sets minPrice.
        switch (kind) {
        case 1:
            owner.maxViewers = value;
            break;
        default:
            owner.minPrice = value;
            break;
        }
    }

    @Override
    public void onRangeChanged(int priority, int likeCount) {
        try {
            LiveRoom room = owner.broadcastActivity.room;
            room.setLikeCount(likeCount);
            room.setPriority(priority);
            // The room is updated before the limit label and the counters are re-read, so both
            // see the new values.
            owner.broadcastActivity.screen.getGuestListController().panel.updateMaxLabel();
            owner.broadcastActivity.screen.refreshCounters();
        } catch (Exception e) {
            CrashReporter.instance.report(e, true);
        }
    }
}
