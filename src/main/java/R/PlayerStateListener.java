/*
 * ExoPlayer listener that ties one VideoItemState to its LivePlayerController. Playback state
 * changes are ignored once the controller has a statsCallback. Otherwise the state is recorded,
 * and READY, BUFFERING and ENDED drive the controller's buffering display and the slot's looping
 * flag, rate-limited by retryDelayMs and the controller's timestamps. A behind-live-window error
 * makes the player seek to its default position and prepare again.
 */
package R;

import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;

import app.deviceinfo.CrashReporter;
import app.deviceinfo.DateUtils;

public final class PlayerStateListener implements Player.Listener {

    public final LivePlayerController owner;
    public final VideoItemState session;

    public PlayerStateListener(LivePlayerController owner, VideoItemState session) {
        this.owner = owner;
        this.session = session;
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
    }

    @Override
    public void onPlaybackStateChanged(int state) {
        LivePlayerController controller = this.owner;
        try {
            if (controller.statsCallback != null) {
                return;
            }
            controller.lastPlaybackState = state;
            // Unboxed in the arithmetic below; a null value throws, and the exception is caught
            // and logged.
            Long estimateEndDelayMs = controller.retryDelayMs;
            VideoItemState slot = this.session;

            if (state == Player.STATE_READY) {
                controller.showGiftPrompt(slot);
                slot.muted = true;
                LivePlayerController.applyBufferingState(controller, false);
                // Seeks again only if the slot was flagged by a buffering or end event and more
                // than twice the delay has passed since the last switch; with 5000 ms, that needs
                // over 10000 ms since lastSwitchTime.
                if (slot.looping && DateUtils.currentTimeMillis()
                        - controller.lastSwitchTime > 2 * estimateEndDelayMs) {
                    slot.looping = false;
                    controller.lastSwitchTime = DateUtils.currentTimeMillis();
                    slot.player.seekToDefaultPosition();
                }

            } else if (state == Player.STATE_BUFFERING) {
                // Shows buffering at most once per retryDelayMs window; buffering reports inside
                // the window change nothing.
                if (DateUtils.currentTimeMillis() - controller.lastCheckTime > estimateEndDelayMs) {
                    controller.lastCheckTime = DateUtils.currentTimeMillis();
                    LivePlayerController.applyBufferingState(controller, true);
                    slot.looping = true;
                }

            } else if (!controller.initialized
                    && controller.playing &&
                    state == Player.STATE_ENDED) {
                LivePlayerController.applyBufferingState(controller, true);
                slot.looping = true;
                // Schedules a UiTask with this listener and code 19 to run 60000 ms later.
                controller.activity.getHandler().postDelayed(
                        new UiTask(this, 19), 60000);
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
    }

    @Override
    public void onPlayerError(PlaybackException error) {
        if (error.errorCode == PlaybackException.ERROR_CODE_BEHIND_LIVE_WINDOW) {
            VideoItemState slot = this.session;
            slot.player.seekToDefaultPosition();
            slot.player.prepare();
        }
    }
}
