package app.bubble;

import app.broadcast.ui.BroadcastController;
import app.broadcast.ui.ControllerHolder;
import app.deviceinfo.CrashReporter;
import app.ui3.ActionRunnable3;
import app.util2.StringMathUtils;

import android.media.AudioManager;

/**
 * Plays named game sounds through the media sound engine, honouring the user's sound options and
 * the pause state of the screens.
 */
public final class SoundPlayer {
    public boolean enabled;
    public app.media2.SoundPlayer soundEngine;
    public long lastPlayed;
    public BroadcastController config;
    public AudioManager audioManager;

    public static String resolveSoundPath(String sound) {
        if ("game_start".equals(sound)) {
            sound = "asset:///game/common/sounds/wordgame_start.ogg";
        } else if ("game_winner".equals(sound)) {
            sound = "asset:///game/common/sounds/wordgame_winner.ogg";
        } else if ("game_looser".equals(sound)) {
            sound = "asset:///game/common/sounds/wordgame_loser.ogg";
        } else if ("game_failure".equals(sound)) {
            sound = "asset:///game/common/sounds/jblock_game_end.ogg";
        } else if ("game_end".equals(sound)) {
            sound = "asset:///game/common/sounds/wordgame_end.ogg";
        } else if ("game_refresh".equals(sound)) {
            sound = "asset:///game/common/sounds/jblock_game_refresh.ogg";
        } else if (!sound.startsWith("asset://")) {
            sound = StringMathUtils.joinThreeStrings("asset:///game/bubble/sounds/", sound, ".ogg");
        }
        return sound;
    }

    /**
     * Stays silent when disabled or when sound is off in the options. Failures are logged and
     * never thrown.
     */
    public final void playSound(int delay, String soundName) {
        Exception e;
        BroadcastController broadCont = this.config;
        try {
            if (!this.enabled) {
                return;
            }
            if (!broadCont.owner.options.isSoundEnabled()) {
                return;
            }
            ControllerHolder ctrlHolder = broadCont.owner;
            boolean isPreview = broadCont.isPreview;
            // A live board plays only while the preview's round is not running (its streamState
            // is paused between rounds). A preview board plays only while its round runs, so only
            // one of the two is heard at a time.
            boolean liveScreenPaused = !isPreview && !ctrlHolder.getPreviewController().streamState.paused;
            boolean previewInactive = ctrlHolder.getPreviewController().streamState.paused && isPreview;
            if (!liveScreenPaused && !previewInactive) {
                Float volume = null;
                String sound = resolveSoundPath(soundName);
                // The volume drops to 0.2 only for the host (liveEnabled), whose microphone would
                // pick the sounds up, with no wired headset on; a null volume leaves the engine's default.
                if (this.config.owner.options.liveEnabled && !this.audioManager.isWiredHeadsetOn()) {
                    volume = 0.2F;
                }
                // A positive delay posts the play on the activity handler; zero or a negative
                // delay plays at once.
                if (delay > 0) {
                    this.config.activity.getHandler().postDelayed(new ActionRunnable3(this, 8, sound, volume), (long) delay);
                } else {
                    this.soundEngine.playSound(sound, volume, true);
                }
            }
        }
        catch (Exception e1) {
            e = e1;
            CrashReporter.instance.logError(e, true);
        }
    }
}
