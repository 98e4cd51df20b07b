/*
 * Listens to an ExoPlayer player and releases the game's sound entry keyed by mode once that
 * player's playback has ended.
 */
package app.ui3;

import com.google.android.exoplayer2.Player;

public final class PlayerStateListener implements Player.Listener {
    public final Integer mode;
    public final WordGameBase owner;

    public PlayerStateListener(WordGameBase owner, Integer mode) {
        this.owner = owner;
        this.mode = mode;
    }

    @Override  // com.google.android.exoplayer2.Player$Listener
    public final void onPlayerStateChanged(boolean playWhenReady, int state) {
        // State 4 is the ended state
        if(state == 4) {
            this.owner.soundPlayer.release(this.mode);
        }
    }
}
