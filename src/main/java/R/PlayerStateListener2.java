/*
 * Watches one stream player's state for its owning manager. When playback becomes ready it binds
 * the output: a player view has the player set on it, and a custom renderer is attached to the
 * call session registered under the item's position, if there is one. The surface is then shown
 * and the loading indicator hidden. Errors with code 1002 restart the player from its default
 * position, and the loading indicator is hidden after any error.
 */
package R;

import android.view.View;

import app.broadcast.VideoRendererRegistry;
import app.call2.CallSession;
import app.call2.Channel;
import app.deviceinfo.CrashReporter;

import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.mobile.eris.custom.CustomSurfaceViewRenderer;

public final class PlayerStateListener2 implements Player.Listener {
    public final VideoItemState playerHolder;

    public final StreamPlayerManager owner;

    public PlayerStateListener2(StreamPlayerManager streamPlayerManager, VideoItemState playerHolder) {
        this.owner = streamPlayerManager;
        this.playerHolder = playerHolder;
    }

    @Override
    public final void onRepeatModeChanged(int i) {
    }

    @Override
    public final void onShuffleModeEnabledChanged(boolean z) {
    }

    @Override
    public final void onPlaybackStateChanged(int playbackState) {
        // Other states are ignored.
        if (playbackState == Player.STATE_READY) {
            try {
                View view = this.playerHolder.surface;
                if (view instanceof StyledPlayerView) {
                    Player player = this.playerHolder.player;
                    StyledPlayerView playerView = (StyledPlayerView) view;
                    playerView.setPlayer(player);
                } else if (view instanceof CustomSurfaceViewRenderer) {
                    CustomSurfaceViewRenderer customSurfaceViewRenderer = (CustomSurfaceViewRenderer) view;
                    VideoRendererRegistry videoRendererRegistry = VideoRendererRegistry.getInstance();
                    // The registry is keyed by the item's position. If nothing is registered
                    // there, the renderer stays unattached but the surface is still made visible.
                    Channel call = (Channel) videoRendererRegistry.renderersById.get(this.playerHolder.position);
                    if (call != null) {
                        ((CallSession) call).attachRenderer(customSurfaceViewRenderer);
                    }
                }
                this.playerHolder.surface.setVisibility(View.VISIBLE);
                StreamPlayerManager.hideLoadingGif(this.owner, this.playerHolder);
            } catch (Exception e) {
                CrashReporter.instance.logError(e, true);
            } 
        } 
    }

    @Override
    public final void onPlayerError(PlaybackException playbackException) {
        if (playbackException.errorCode == 1002) {
            this.playerHolder.player.seekToDefaultPosition();
            this.playerHolder.player.prepare();
        }
        // Runs for every error code, not only the one that triggers the restart.
        StreamPlayerManager.hideLoadingGif(this.owner, this.playerHolder);
    }
}
