package R;

import android.widget.ImageView;

import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;

import app.deviceinfo.CrashReporter;

/**
 * Passes player errors and the end of playback on to the stream list adapter.
 */
public final class PlayerErrorListener implements Player.Listener{
    public final StreamListAdapter outer;
    public final com.mobile.eris.model.Member model;
    public final ImageView thumbnail;

    public PlayerErrorListener(StreamListAdapter outer, com.mobile.eris.model.Member model, android.widget.ImageView thumbnail) {
        super();
        this.outer = outer;
        this.model = model;
        this.thumbnail = thumbnail;

    }

    @Override
    public void onPlayerError(PlaybackException error) {
        com.mobile.eris.model.Member model = this.model;
        android.widget.ImageView thumbnail = this.thumbnail;
        // A player error and the ended state both go to finishPlayback with the same model and thumbnail.
        StreamListAdapter.finishPlayback(outer,model,thumbnail);
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        if (playbackState == Player.STATE_ENDED) {
            // Only STATE_ENDED is handled. Exceptions here are logged, while those from
            // onPlayerError propagate.
            try {
                StreamListAdapter.finishPlayback(outer, model, thumbnail);
            } catch (Exception ex) {
                CrashReporter.instance.logError(ex, true);
            }
        }
    }
}
