/*
 * Passes the player's playing state to the controller's stats callback as a paused flag, which is
 * the inverse of isPlaying, with a new PlaybackStateCallback each time.
 */
package R;

import com.google.android.exoplayer2.analytics.AnalyticsListener;

public final class PlaybackStateListener implements AnalyticsListener {
   public final LivePlayerController owner;

   public PlaybackStateListener(LivePlayerController owner) {
      this.owner = owner;
   }

   @Override
   public final void onIsPlayingChanged(EventTime time, boolean isPlaying) {
      (this.owner.statsCallback).setPaused(!isPlaying, new PlaybackStateCallback());
   }
}
