package R;

import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;

import app.deviceinfo.CrashReporter;

/**
 * Player listener for a shared media playback. It stops playback for id 9999593 when the player
 * fails, showing the error message, and when playback reaches its end. That is the same id
 * DismissListener stops when its dialog closes.
 */
public final class PlayerErrorListener2 implements Player.Listener
{
    public final SharingController owner;

    public PlayerErrorListener2(final SharingController owner) {
        this.owner = owner;
    }

    @Override
    public void onPlayerError(final PlaybackException ex) {
        final SharingController owner = this.owner;
        try {
            owner.stopPlayback(9999593, true);
            // The message is shown only if stopping succeeds; otherwise the exception is logged.
            owner.activity.showMsg(ex.getMessage());
        }
        catch (Exception ex2) {
            CrashReporter.instance.logError(ex2, true);
        }
    }

    @Override
    public void onPlayerStateChanged(final boolean playWhenReady, final int playbackState) {
        // Reaching the end stops playback with the same arguments as an error.
        if (playbackState == Player.STATE_ENDED) {
            final SharingController owner = this.owner;
            try {
                owner.stopPlayback(9999593, true);
            }
            catch (Exception ex) {
                CrashReporter.instance.logError(ex, true);
            }
        }
    }
}
