package app.gifts;

import com.google.android.exoplayer2.Player;

public final class PlayerStateListener implements Player.Listener {
    public final PlayToggleListener toggleListener;

    public /* synthetic */ PlayerStateListener(PlayToggleListener playToggleListener) {
        this.toggleListener = playToggleListener;
    }

    @Override // com.google.android.exoplayer2.Player.Listener
    public final void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // On end the play icon is restored and the tag cleared, so the next click starts playback
        // again.
        if (playbackState == Player.STATE_ENDED) {
            PlayToggleListener playToggleListener = this.toggleListener;
            playToggleListener.iconView.setImageDrawable(playToggleListener.panel.activity.getDrawable(2131231423));
            playToggleListener.stateTag.setTag(null);
        }
    }
}
