package app.effects;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Mixes the sounds that are playing into one interleaved 16-bit buffer for AudioPlayer. Each sound
 * is interleaved PCM with the player's channel count; a sound is dropped once it has been played
 * to its end.
 */
public final class SoundMixer {
    public final ArrayList<short[]> sounds = new ArrayList<>();
    public final ArrayList<Integer> positions = new ArrayList<>();

    public synchronized boolean hasActiveSounds() {
        return !sounds.isEmpty();
    }

    // Fills out with frames * channels samples, summed and clipped to the 16-bit range.
    public synchronized void getMixedBuffer(int frames, int channels, short[] out) {
        int count = Math.min(out.length, frames * channels);
        int[] sum = new int[count];
        Iterator<short[]> it = sounds.iterator();
        int i = 0;
        while (it.hasNext()) {
            short[] pcm = it.next();
            int pos = positions.get(i);
            int n = Math.min(count, pcm.length - pos);
            for (int j = 0; j < n; j++) {
                sum[j] += pcm[pos + j];
            }
            if (pos + n >= pcm.length) {
                it.remove();
                positions.remove(i);
            } else {
                positions.set(i, pos + n);
                i++;
            }
        }
        for (int j = 0; j < count; j++) {
            out[j] = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, sum[j]));
        }
    }
}
