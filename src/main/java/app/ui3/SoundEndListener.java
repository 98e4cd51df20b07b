/*
 * Releases a sound slot in the shared AudioPlayer once its playback reaches the ended state, using
 * the same id the sound was started with.
 */
package app.ui3;

import com.google.android.exoplayer2.Player;

public final class SoundEndListener implements Player.Listener 
{
      public final SoundPlayer owner;
      public final Integer sid;
       
      public SoundEndListener(SoundPlayer paramOwner, Integer paramSid) 
      {
            this.owner = paramOwner;
            this.sid = paramSid;                       
      }

      @Override
      public void onPlayerStateChanged(boolean playWhenReady, int playbackState)
      {
          // Other states, such as buffering or ready, leave the slot in place.
          if (playbackState == Player.STATE_ENDED)
          {
             owner.player.release(sid);              
          }
      }
}
