package app.customgame;

import android.media.AudioManager;

import app.deviceinfo.CrashReporter;
import app.media2.SoundPlayer;
import app.util2.StringMathUtils;

/**
 * Plays the candy game's named sounds, as app.bubble.SoundPlayer does for the bubble game. A
 * name without an asset address is looked up under game/candy/sounds/; the shared names
 * ("game_end" and so on) map to the common sounds. Nothing plays while the ringer is silent or
 * the controller is switched off. maxStreams is the number of sounds that may overlap.
 */
public final class SoundController {
    public final int maxStreams;
    public boolean enabled = true;
    public BroadcastOverlayController controller;
    public AudioManager audioManager;
    public SoundPlayer soundPlayer;

    public SoundController(int maxStreams) {
        this.maxStreams = maxStreams;
    }

    public static String resolveSoundPath(String sound) {
        if ("game_start".equals(sound)) {
            return "asset:///game/common/sounds/wordgame_start.ogg";
        } else if ("game_winner".equals(sound)) {
            return "asset:///game/common/sounds/wordgame_winner.ogg";
        } else if ("game_looser".equals(sound)) {
            return "asset:///game/common/sounds/wordgame_loser.ogg";
        } else if ("game_end".equals(sound)) {
            return "asset:///game/common/sounds/wordgame_end.ogg";
        } else if (!sound.startsWith("asset://")) {
            return StringMathUtils.joinThreeStrings("asset:///game/candy/sounds/", sound, ".ogg");
        }
        return sound;
    }

    public final void play(String sound) {
        play(0, sound);
    }

    // delay is kept for the callers' form; the candy sounds play at once. Failures are logged.
    public final void play(int delay, String sound) {
        try {
            if (!enabled || soundPlayer == null) {
                return;
            }
            if (audioManager != null && audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
                return;
            }
            soundPlayer.playSound(resolveSoundPath(sound), null, true);
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }
}
