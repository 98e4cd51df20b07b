package audio;

import android.media.AudioAttributes;
import android.media.SoundPool;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.SparseIntArray;

import java.util.HashMap;
import java.util.Map;

/**
 * The game sounds' player: short sounds decoded once (bridge.loadOgg / loadMp3 under the app's own
 * ids) and played on demand, mixed by the system's SoundPool. Loading and playing run on the
 * player's own thread; the master track's volume scales every sound.
 */
public final class AudioPlayer {
    /** The master output: its volume scales every sound, stop() silences what plays. */
    public final class Track {
        private float volume = 1f;

        public void setVolume(float volume) {
            this.volume = volume;
        }

        public void stop() {
            bridge.stopAll();
        }

        public void release() {
            bridge.clear();
        }
    }

    /** The sounds: loaded under the app's ids, played by them. */
    public final class Bridge {
        private final SparseIntArray poolIds = new SparseIntArray();
        private final Map<Integer, float[]> pendingPlays = new HashMap<>();
        private final Map<Integer, Integer> streams = new HashMap<>();

        public void loadOgg(int id, String path) {
            load(id, path);
        }

        public void loadMp3(int id, String path) {
            load(id, path);
        }

        private void load(int id, String path) {
            handler.post(() -> {
                if (pool != null) {
                    poolIds.put(id, pool.load(path, 1));
                }
            });
        }

        /** Plays the sound; one asked for before it has loaded plays once it has. */
        public void playSound(int id, float volume, boolean loop) {
            handler.post(() -> {
                int poolId = poolIds.get(id, 0);
                if (pool == null || poolId == 0) {
                    return;
                }
                if (!loaded.get(poolId, false)) {
                    pendingPlays.put(poolId, new float[]{volume, loop ? 1f : 0f});
                    return;
                }
                start(poolId, volume, loop);
            });
        }

        private void start(int poolId, float volume, boolean loop) {
            float v = volume * track.volume;
            int stream = pool.play(poolId, v, v, 1, loop ? -1 : 0, 1f);
            if (stream != 0) {
                streams.put(poolId, stream);
            }
        }

        void stopAll() {
            handler.post(() -> {
                if (pool != null) {
                    for (int stream : streams.values()) {
                        pool.stop(stream);
                    }
                }
                streams.clear();
            });
        }

        public void clear() {
            handler.post(() -> {
                if (pool != null) {
                    pool.release();
                    pool = null;
                }
                poolIds.clear();
                pendingPlays.clear();
                streams.clear();
                thread.quitSafely();
            });
        }
    }

    public boolean playing = true;
    // the master volume has been set by the first play
    public boolean ready;
    public Object samples;
    public final HandlerThread thread = new HandlerThread("AudioPlayer");
    private final Handler handler;
    private final android.util.SparseBooleanArray loaded = new android.util.SparseBooleanArray();
    private SoundPool pool;
    public final Track track = new Track();
    public final Bridge bridge = new Bridge();

    public AudioPlayer() {
        thread.start();
        handler = new Handler(thread.getLooper());
        pool = new SoundPool.Builder()
                .setMaxStreams(8)
                .setAudioAttributes(new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_GAME)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build())
                .build();
        pool.setOnLoadCompleteListener((soundPool, poolId, status) -> handler.post(() -> {
            if (status != 0) {
                return;
            }
            loaded.put(poolId, true);
            float[] pending = bridge.pendingPlays.remove(poolId);
            if (pending != null && pool != null) {
                bridge.start(poolId, pending[0], pending[1] > 0f);
            }
        }));
    }
}
