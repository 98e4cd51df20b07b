/*
 * Plain mutable holder for one video item's playback state: its room, call session, title, url,
 * position, surface view and player, plus flags for ended, paused, muted and looping.
 */
package R;

import android.view.View;

import com.google.android.exoplayer2.ExoPlayer;
import com.mobile.eris.model.LiveRoom;

import app.call2.CallSession;

public final class VideoItemState {
   public boolean ended;
   public boolean paused;
   public boolean muted;
   public LiveRoom owner;
   public CallSession source;
   public String title;
   public String url;
   public boolean looping;
   /**
    * The position is boxed, so it can be absent as null.
    */
   public Long position;
   public View surface;
   public ExoPlayer player;
}
