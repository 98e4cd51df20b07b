/*
 * Plays short sounds from bundled assets through one shared AudioPlayer. playSound can throttle
 * repeats per path, copies the asset to local storage on first use, loads it into the player under
 * a new id and plays it. The path-to-id map, the path-to-time map and the player are static, so
 * every instance shares them. releaseAll stops and drops the player and clears both maps, so the
 * next playSound builds a new player and reloads each sound.
 */
package app.media2;

import android.content.Context;

import com.mobile.eris.activity.LiveVideoBroadcastActivity;

import app.deviceinfo.CrashReporter;
import audio.AudioPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;

public final class SoundPlayer {

    /**
     * Keyed by the full dataPath given to playSound; ids count up from nextSoundId and are not
     * reused after releaseAll.
     */
    public static final HashMap soundIds = new HashMap();
    public static final HashMap lastPlayTimes = new HashMap();
    /**
     * Milliseconds, compared against differences of System.currentTimeMillis.
     */
    public static final long minReplayInterval = 60L;

    public static AudioPlayer soundPool;
    public static int nextSoundId = 1000;
    public final LiveVideoBroadcastActivity activity;

    public SoundPlayer(LiveVideoBroadcastActivity activity) {
        this.activity = activity;
    }

    // Copies a bundled asset into the local "gamesounds" directory once and returns its path.
    public static String extractAsset(Context activity, String dataPath) {
        try {
            // Keeps the part after the first "/game/" as the target's relative path under the
            // "gamesounds" directory.
            String filePath = dataPath.substring(dataPath.indexOf("/game/") + 6);
            File targetFile = new File(CameraRecorder.getLocalDataDir("gamesounds"), filePath);
            boolean exists = targetFile.exists();
            if (exists)
                return targetFile.getAbsolutePath();

            // If this is false, or createNewFile returns false because the file appeared
            // meanwhile, the copy is skipped and the method returns null.
            boolean parentReady = targetFile.getParentFile() == null || targetFile.getParentFile().exists() || targetFile.getParentFile().mkdirs();
            if (parentReady && targetFile.createNewFile()) {
                try (InputStream inStream = activity.getAssets().open(dataPath);
                     FileOutputStream outStream = new FileOutputStream(targetFile)) {
                    byte[] buffer = new byte[4096];

                    int read;
                    while ((read = inStream.read(buffer)) != -1)
                        outStream.write(buffer, 0, read);

                    outStream.flush();
                } catch (Exception e) {
                    // A partial copy is deleted so a later call does not find it and return it as
                    // complete; the rethrow reaches the outer catch, which logs and returns null.
                    targetFile.delete();
                    throw e;
                }
                return targetFile.getAbsolutePath();
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }

        return null;
    }

    public static void releaseAll() {
        try {
            if (!soundIds.isEmpty())
                soundIds.clear();

            if (!lastPlayTimes.isEmpty())
                lastPlayTimes.clear();

            if (soundPool != null) {
                // The player's fields are torn down and the static reference is nulled, so
                // playSound creates a fresh player next time.
                soundPool.playing = false;
                soundPool.track.stop();
                soundPool.track.release();
                soundPool.bridge.clear();
                soundPool.thread.quitSafely();
                soundPool.samples = null;
                soundPool = null;
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    public final void playSound(String dataPath, Float vol, boolean throttle) {
        try {
            if (throttle) {
                // skip repeats of the same sound within minReplayInterval ms
                Long LastTime = (Long) lastPlayTimes.get(dataPath);
                long now = System.currentTimeMillis();
                if (LastTime != null && now - LastTime < minReplayInterval) {
                    return;
                }

                // The time is recorded before the asset is extracted, so a failed extraction still
                // blocks retries for the interval.
                lastPlayTimes.put(dataPath, now);
            }

            if (soundPool == null) {
                AudioPlayer AudioPlayer = new AudioPlayer();
                soundPool = AudioPlayer;
            }

            Integer soundIdI = (Integer) soundIds.get(dataPath);
            if (soundIdI == null) {
                // The first nine characters of dataPath are dropped before extraction; a null path
                // means the copy failed and nothing plays.
                String localPath = extractAsset(this.activity, dataPath.substring(9));
                if (localPath == null) {
                    return;
                }

                // Example: with nextSoundId at 1000, the first sound gets id 1001.
                int soundId = nextSoundId + 1;
                nextSoundId = soundId;
                if (localPath.endsWith(".ogg")) {
                    soundPool.bridge.loadOgg(soundId, localPath);
                } else {
                    soundPool.bridge.loadMp3(soundId, localPath);
                }

                soundIds.put(dataPath, soundId);
                soundIdI = soundId;
            }

            if (vol == null) {
                vol = 1.0F;
            }

            AudioPlayer AudioPlayer = soundPool;
            int soundId = soundIdI;
            float localVol = vol;
            // Only the first play after a player is created sets the track volume; later calls
            // pass their volume only to bridge.playSound.
            if (!AudioPlayer.ready) {
                AudioPlayer.track.setVolume(localVol);
                AudioPlayer.ready = true;
            }

            AudioPlayer.bridge.playSound(soundId, localVol, false);
        } catch (Exception e) {
            CrashReporter.instance.logError(e, false);
        }
    }
}
