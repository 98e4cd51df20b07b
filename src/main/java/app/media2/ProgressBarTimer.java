package app.media2;

import android.net.Uri;

import app.deviceinfo.CrashReporter;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.mobile.eris.misc.ApplicationExt;

/**
 * One ExoPlayer for a piece of media (a mix track, a video message), with the state its callers
 * test: active from prepare until release, paused, stopped, and finished or cancelled once
 * playback has ended or been cut short.
 */
public final class ProgressBarTimer {
    public ExoPlayer player;
    public boolean active;
    public boolean paused;
    public boolean stopped;
    public boolean finished;
    public boolean cancelled;
    // applied by applyVolume; 1 is full volume
    public float volume = 1f;

    /** Builds the player for the address and starts it; loop repeats it, a null volume keeps the timer's. */
    public final void prepare(String url, boolean loop, Float volume, Player.Listener listener) {
        release();
        player = new ExoPlayer.Builder(ApplicationExt.getInstance()).build();
        player.setMediaItem(MediaItem.fromUri(Uri.parse(url)));
        player.setRepeatMode(loop ? Player.REPEAT_MODE_ONE : Player.REPEAT_MODE_OFF);
        if (volume != null) {
            this.volume = volume;
        }
        player.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int state) {
                if (state == Player.STATE_ENDED) {
                    finished = true;
                }
            }

            @Override
            public void onPlayerError(PlaybackException error) {
                cancelled = true;
                CrashReporter.instance.logError(error, false);
            }
        });
        if (listener != null) {
            player.addListener(listener);
        }
        player.setVolume(this.volume);
        player.setPlayWhenReady(true);
        player.prepare();
        active = true;
        paused = false;
        stopped = false;
        finished = false;
        cancelled = false;
    }

    /** Prepares the address and starts playing it. */
    public final void play(String url, boolean loop, Float volume, Player.Listener listener) {
        prepare(url, loop, volume, listener);
        player.play();
    }

    public final void pause() {
        if (player != null) {
            player.pause();
            paused = true;
        }
    }

    public final void resume() {
        if (player != null) {
            if (stopped) {
                player.prepare();
            }
            player.play();
            paused = false;
            stopped = false;
        }
    }

    public final void stop() {
        if (player != null) {
            player.stop();
            stopped = true;
            paused = false;
        }
    }

    /** Ends playback before its end: stopped, and counted as finished. */
    public final void finish() {
        stop();
        finished = true;
    }

    public final void applyVolume() {
        if (player != null) {
            player.setVolume(volume);
        }
    }

    public final void release() {
        if (player != null) {
            player.release();
            player = null;
        }
        active = false;
    }
}
