/*
 * Forwards ExoPlayer events to the owning StoryPlayer, which updates its prepared flag, its
 * progress indicator and its StoryLoadCallback. Playback state changes drive the progress display
 * and notify the callback unless the owner has ended. Playing-state changes and the first rendered
 * frame both go to showPlayerIfReady. A playback error drops the current item's cached data. The
 * state, playing and error handlers catch exceptions and report them through CrashReporter, so a
 * failure there does not reach the player.
 */
package app.audiomix;

import app.deviceinfo.CrashReporter;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.mobile.eris.activity.StoryLoadCallback;

public final class PlayerEventListener implements Player.Listener {
    public final StoryPlayer owner;

    public PlayerEventListener(StoryPlayer owner) {
        this.owner = owner;
    }

    @Override
    public final void onIsPlayingChanged(boolean isPlaying) {
        try {
            StoryPlayer.showPlayerIfReady(this.owner, isPlaying, false);
        } catch (Exception ex) {
            CrashReporter.instance.logError(ex, true);
        }
    }

    @Override
    public final void onMediaItemTransition(MediaItem mediaItem, int reason) {
    }

    @Override
    public final void onPlaybackStateChanged(int state) {
        StoryPlayer owner = this.owner;
        try {
            // State 3 is Player.STATE_READY: prepared is cleared, progress is hidden with false,
            // and the callback gets true for the current index.
            if (state == 3) {
                owner.prepared = false;
                StoryPlayer.hideProgress(owner, false);
                StoryLoadCallback listener = owner.listener;
                if (listener != null && !owner.ended) {
                    listener.handleStoriesLoaded(owner.items, owner.currentIndex, true);
                }
            } else if (state == 2) {
                owner.prepared = true;
                StoryPlayer.hideProgress(owner, true);
                StoryLoadCallback listener = owner.listener;
                if (listener != null && !owner.ended) {
                    listener.handleStoriesLoaded(owner.items, owner.currentIndex, false);
                }
            } else if (state == 4) {
                owner.prepared = false;
                StoryPlayer.hideProgress(owner, false);
            }
        } catch (Exception ex) {
            CrashReporter.instance.logError(ex, true);
        }
    }

    @Override
    public final void onPlayerError(PlaybackException error) {
        try {
            SimpleCache cache = StoryPlayer.cache;
            // Only ExoPlaybackException clears the cache, and only once a shared cache exists.
            if (cache != null && (error instanceof ExoPlaybackException)) {
                StoryPlayer owner = this.owner;
                // The key comes from the current item's cacheKey through StoryPlayer.cacheKey, so
                // the next load of that item is not served from this cache entry.
                cache.removeResource(StoryPlayer.cacheKey(((MediaItemInfo) owner.items.get(owner.currentIndex)).cacheKey));
            }
        } catch (Exception ex) {
            CrashReporter.instance.logError(ex, false);
        }
    }

    @Override
    public final void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
    }

    @Override
    public final void onRenderedFirstFrame() {
        StoryPlayer owner = this.owner;
        // Once the owner has ended, a late first frame no longer shows the player.
        if (!owner.ended) {
            StoryPlayer.showPlayerIfReady(owner, true, true);
        }
    }

    @Override
    public final void onRepeatModeChanged(int repeatMode) {
    }

    @Override
    public final void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
    }

    @Override
    public final void onTracksChanged(Tracks tracks) {
    }
}
