/*
 * Chooses its prepared-player action by kind: kind 0 hands the target AudioPlayer to
 * AudioPlayer.startPlayback, and any other kind loops the player muted and starts the target
 * VideoView.
 */
package app.media2;

import android.media.MediaPlayer;
import android.widget.VideoView;

public final class MediaPreparedHandler implements MediaPlayer.OnPreparedListener
{
    public final int kind;
    public final Object target;

    public MediaPreparedHandler(Object target, int kind)
    {
        this.kind = kind;
        this.target = target;
    }

    public final void onPrepared(MediaPlayer mp)
    {
        Object this$ = this.target;
        switch(this.kind)
        {
            case 0:AudioPlayer.startPlayback((AudioPlayer)this$);
                return;
            default: mp.setLooping(true);
                mp.setVolume(0, 0);
        ((VideoView)this$).start();
        }
    }
}
