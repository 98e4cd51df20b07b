/*
 * Runnable that does one of two deferred jobs for a LivePlayerController, picked by kind: kind 0
 * sends a chat message from the activity's overlay panel, and any other kind turns on the
 * buffering indicator of the current player view. Exceptions are logged to the crash reporter and
 * never rethrown.
 */
package R;

import android.view.View;

import com.google.android.exoplayer2.ui.StyledPlayerView;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;

public final class DelayedAction implements Runnable {
    public final int kind;
    public final LivePlayerController owner;

    public DelayedAction(LivePlayerController owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                try {
                    AppUtils.logCode(203);
                    ChatOverlayPanel panel = this.owner.activity.screen;
                    // Skips the send when there is no panel or when the panel is already sending,
                    // so a late run does not start a second send.
                    if (panel != null && !panel.isSending) {
                        panel.chatCommandHandler.sendMessage(null);
                    }
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }
            default:
                try {
                    LivePlayerController item = this.owner;
                    if (item.lastPlaybackState == 2) {
                        View currentSlot = item.currentSlot.surface;
                        StyledPlayerView playerView = currentSlot instanceof StyledPlayerView ? (StyledPlayerView) currentSlot : null;
                        // Buffering mode 2 is the library's always-show mode. It is applied only
                        // while the owner's recorded playback state is 2.
                        playerView.setShowBuffering(2);
                    }
                    return;
                } catch (Exception e2) {
                    CrashReporter.instance.logError(e2, true);
                    return;
                }
        }
    }
}
