/*
 * Turns game events into sound asset URIs and plays them through the shared AudioPlayer, each
 * under a fixed integer id. playSound checks the enabled flag, the session's sound setting and the
 * host role before building the path. A SoundEndListener releases each id when its sound ends, and
 * stopSounds releases a fixed set of ids at once. owner, player and audioManager must be set
 * before playSound runs.
 */
package app.ui3;

import android.media.AudioManager;

import app.deviceinfo.CrashReporter;
import app.deviceinfo.SoundSupport;
import app.media2.AudioPlayer;

public final class SoundPlayer
{
   public JBlockView owner;
    
   public AudioPlayer player;       
   public AudioManager audioManager;
   public boolean enabled;

   public void playExplosion(int count, boolean extra) 
   {
      // A count of exactly 1 or 2 picks the plain or bonus sound according to extra. From 3 up,
      // extra is ignored and 5 or more share one sound; a count of 0 or less plays nothing.
      if (count == 1 && !extra)
         playSound("single_explosion", 99993);  
      else if (count == 1 && extra)
         playSound("single_bonus_explosion", 99994);
      else if (count == 2 && !extra)
         playSound("multiple_explosion", 99995);
      else if (count == 2 && extra)
         playSound("multiple_bonus_explosion", 99996);
      else if (count >= 5)
         playSound("multiple5_explosion", 999921);
      else if (count >= 4)
         playSound("multiple4_explosion", 999920);
      else if (count >= 3)
         playSound("multiple3_explosion", 999919);
   }
   

   public void playSound(String name, Integer sid)
   {
      if (!enabled)
         return;

      var owner = this.owner;
      var gc = (SessionController)owner.host.session;

      if (!gc.isSoundEnabled()) 
      {
        return;
      }  
      
      var p = owner.host;
      // Playback goes ahead only for the host in an active room or for a non-host in an inactive
      // room.
      var a = (owner.activity.room.isActive() 
         && !owner.isHost) ?  true : false;
      var b = (owner.activity.room.isActive() != true 
         && owner.isHost) ?  true : false;

      // skip playback when the room state and the host role disagree
      if (a || b) 
      {
         return;
      }
      
      var start = "game_start";
      var wstart = "wordgame_start";
      var winner = "game_winner";
      var wwinner = "wordgame_winner";
      var looser = "game_looser";
      var wlooser = "wordgame_loser";
      var failure = "game_failure";
      var wfailure = "wordgame_end";
      
      var source = new StringBuilder();
      
      source.append("asset:///game/common/sounds/");
                    
      // game_start maps to the word game sound only when the room is inactive. Otherwise, like
      // every unmapped name, it becomes jblock_ plus the name, so an active room plays
      // jblock_game_start.ogg.
      if (start.equals(name) && !owner.activity.room.isActive())
         source.append(wstart);
      else if (winner.equals(name))
         source.append(wwinner);
      else if (looser.equals(name))
         source.append(wlooser);
      else if (failure.equals(name))
         source.append(wfailure);
      else
      {
         source.append("jblock_");
         source.append(name);
      }
      
      source.append(".ogg");
      
      // A null volume is passed while the volume is not reduced. 0.2 is used only for the host
      // (liveEnabled), whose microphone would pick the sounds up, with no wired headset on.
      Float vol = null;
      
      var gcfg = ((SessionController)p.session);

      if (gcfg.liveEnabled && !audioManager.isWiredHeadsetOn())
      {
         vol = 0.2f;
      }
      
      SoundSupport.prepare();
                    
      // The listener releases this same id once playback ends, so a replay under the same id
      // starts from a fresh slot.
      var listener = new SoundEndListener(this, sid);
      
      player.playVideo(sid, source.toString(), vol, listener, null);
   } 
   
   
   
   public void stopSounds()
   {
      var player = this.player;
      
      try
      {
         // Every id that playExplosion uses is among those released here.
         player.release(99991);
         player.release(99992);
         player.release(99993);
         player.release(99994);
         player.release(99995);
         player.release(99996);
         player.release(99997);
         player.release(99998);
         player.release(99999);
         player.release(999910);
         player.release(999913);
         player.release(999914);
         player.release(999915);
         player.release(999916);
         player.release(999917);
         player.release(999918);
         player.release(999919);
         player.release(999920);
         player.release(999921);
      }
      catch (Exception ex)
      {
         CrashReporter.instance.logError(ex, true);
      }
   }
}
