/*
 * Runs muted preview players for live streams in MainActivity. fillPlayerInfo copies the owner id,
 * address and surface from a PlayerHolder into a VideoItemState. startPlayer then either creates a
 * realtime renderer through VideoRendererRegistry or builds a muted ExoPlayer, and adds the state
 * to the static pendingPlayers list. releasePlayers stops and releases the players for one owner
 * id, or all of them when the id is null, and drops their entries. hideLoadingGif hides the
 * loading gif next to a surface once playback shows.
 */
package R;

import android.os.Handler;
import android.view.View;

import app.broadcast.VideoRendererRegistry;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.ui4.AppSession;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;
import com.mobile.eris.R;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.custom.CustomSurfaceViewRenderer;
import com.mobile.eris.model.StreamConfig;

import java.util.ArrayList;
import java.util.Iterator;

import pl.droidsonroids.gif.GifImageView;

public final class StreamPlayerManager {
    /**
     * Static, so shared by every manager instance. startPlayer adds entries; releasePlayers reads
     * and removes them under lock.
     */
    public static final ArrayList pendingPlayers = new ArrayList();
    public Handler handler;
    public final MainActivity activity;
    public final Object lock = new Object();

    public StreamPlayerManager(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Looks in the surface's parent for the loading gif and, only if it is visible, hides it and
     * drops its drawable. Any failure, such as a surface without a parent, is reported. The
     * getClass call throws when manager is null.
     */
    public static void hideLoadingGif(StreamPlayerManager manager, VideoItemState item) {
        manager.getClass();
        try {
            View parent = (View) item.surface.getParent();
            GifImageView loadingGif = (GifImageView) parent.findViewById(R.id.loading_gif_image_view);
            if (loadingGif != null && loadingGif.getVisibility() == View.VISIBLE) {
                loadingGif.setVisibility(View.GONE);
                loadingGif.setImageDrawable(null);
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * roomModel takes precedence over playerModel for the stream name, address and owner id. An
     * empty stream name falls back to the owner id as text.
     */
    public static void fillPlayerInfo(PlayerHolder holder, VideoItemState state) {
        String streamName;
        String streamUrl;

        if (holder.roomModel != null) {
            streamName = holder.roomModel.getStreamName();
            streamUrl = holder.roomModel.getStreamUrl();
            state.position = holder.roomModel.getOwnerId();
        } else {
            streamName = holder.playerModel.getStreamName();
            streamUrl = holder.playerModel.getStreamUrl();
            state.position = holder.playerModel.getOwnerId();
        }

        if (AppUtils.isEmpty(streamName)) {
            streamName = String.valueOf(state.position);
        }

        // With an address template, "#streamname" is replaced; for example, name "abc" turns
        // ".../#streamname" into ".../abc". Realtime streams use the realtime address. Otherwise
        // the default address is used and state.url is not set here.
        if (!AppUtils.isEmpty(streamUrl)) {
            state.title = streamUrl.replace("#streamname", streamName);
            state.url = AppSession.instance.userProfile.getStreamConfig().streamUrl(streamName);
        } else if (holder.playerModel.isRealtime()) {
            StreamConfig config = AppSession.instance.userProfile.getStreamConfig();
            config.getClass();
            state.title = StreamConfig.realtimeStreamAddress(streamName);
            state.url = AppSession.instance.userProfile.getStreamConfig().streamUrl(streamName);
        } else {
            StreamConfig config = AppSession.instance.userProfile.getStreamConfig();
            config.getClass();
            state.title = StreamConfig.defaultStreamAddress(streamName);
        }

        state.surface = holder.container;
        state.owner = holder.playerModel;
    }

    /**
     * Both the method monitor and lock are held while the shared list is walked. An empty list
     * returns before any renderer is touched.
     */
    public final synchronized void releasePlayers(Long playerId) {
        try {
            synchronized (lock) {
                if (pendingPlayers.isEmpty()) {
                    return;
                }

                VideoRendererRegistry.getInstance().removeRenderers(playerId, true);

                for (VideoItemState playerState : (ArrayList<VideoItemState>) pendingPlayers) {
                    if (playerState.player != null
                            && (playerId == null || playerId.equals(playerState.position))) {
                        try {
                            // States with a renderer source only trigger a registry removal; their
                            // ExoPlayer is neither stopped nor released here.
                            if (playerState.source != null) {
                                VideoRendererRegistry.getInstance().removeRenderers(null, false);
                                continue;
                            }

                            if (playerState.player != null) {
                                try {
                                    // A failed stop is logged with the false flag and does not
                                    // block release, so the player is still released and nulled.
                                    playerState.player.stop();
                                } catch (Exception e) {
                                    CrashReporter.instance.logError(e, false);
                                }

                                playerState.player.release();
                                playerState.player = null;
                            }
                        } catch (Exception e) {
                            CrashReporter.instance.logError(e, true);
                        }
                    }
                }

                if (playerId == null) {
                    pendingPlayers.clear();
                } else {
                    // The iterator's own remove is used so entries can be dropped during the walk
                    // without a ConcurrentModificationException.
                    Iterator iterator = pendingPlayers.iterator();
                    while (iterator.hasNext()) {
                        VideoItemState item = (VideoItemState) iterator.next();
                        if (playerId.equals(item.position)) {
                            iterator.remove();
                        }
                    }
                }
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * ended is set before anything else. Realtime owners get a renderer on the surface, which must
     * be a CustomSurfaceViewRenderer; others get an ExoPlayer for state.title. A realtime failure
     * is only logged, so that state is still marked muted and queued.
     */
    public final void startPlayer(VideoItemState state) {
        MainActivity activity = this.activity;

        try {
            state.ended = true;

            if (state.owner.isRealtime()) {
                try {
                    VideoRendererRegistry.getInstance().removeRenderers(null, true);

                    CustomSurfaceViewRenderer surface =
                            (CustomSurfaceViewRenderer) state.surface;

                    state.source = VideoRendererRegistry.getInstance().createRenderer(
                            null,
                            surface,
                            state,
                            new ActivityActionHandler(
                                    this,
                                    state,
                                    4
                            )
                    );
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
            } else {
                DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(activity);
                // Asynchronous MediaCodec queueing is forced on for this player's renderers.
                renderersFactory.forceEnableMediaCodecAsynchronousQueueing();

                ExoPlayer exoPlayer = LivePlayerController.createExoPlayer(
                        activity,
                        renderersFactory,
                        state.title
                );

                state.player = exoPlayer;
                state.player.addListener(new PlayerStateListener2(this, state));
                // Volume 0 matches the muted flag set below.
                state.player.setVolume(0.0f);
                state.player.prepare();
            }

            state.muted = true;
            // Queued so releasePlayers can later find and release the state by its owner id.
            pendingPlayers.add(state);
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }
}
