package net.midezo.yasea;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The publisher's microphone gain: measured over 51 loud buffers, then applied with clipping. */
public class VoiceAnalyzerTest {

    @Test
    public void gainComesAfterFiftyOneBuffersAndFollowsTheirLoudness() {
        VoiceAnalyzer analyzer = new VoiceAnalyzer();
        byte[] silent = new byte[64];
        byte[] quiet = new byte[64];
        java.util.Arrays.fill(quiet, (byte) 25); // mean square 625: 28 dB
        assertEquals(-1, analyzer.calculateGain(silent, silent.length));
        for (int i = 0; i < 50; i++) {
            assertEquals(-1, analyzer.calculateGain(quiet, quiet.length));
        }
        assertEquals(34 - 28, analyzer.calculateGain(quiet, quiet.length));
        // the average starts over: the next buffer alone gives no gain
        assertEquals(-1, analyzer.calculateGain(quiet, quiet.length));

        VoiceAnalyzer fresh = new VoiceAnalyzer();
        byte[] soft = new byte[64];
        java.util.Arrays.fill(soft, (byte) 2); // 6 dB: the gain is capped at 12
        for (int i = 0; i < 50; i++) {
            fresh.calculateGain(soft, soft.length);
        }
        assertEquals(12, fresh.calculateGain(soft, soft.length));
    }

    @Test
    public void gainScalesLittleEndianSamplesAndClipsToSixteenBits() {
        VoiceAnalyzer analyzer = new VoiceAnalyzer();
        // 12000, 100, -20000 as little-endian 16-bit samples
        byte[] pcm = {(byte) 0xE0, 0x2E, 0x64, 0x00, (byte) 0xE0, (byte) 0xB1};
        analyzer.addGainToVolume(pcm, 0, pcm.length, 3);
        assertArrayEquals(new byte[] {(byte) 0xFF, 0x7F, 0x2C, 0x01, 0x00, (byte) 0x80}, pcm);

        byte[] untouched = {0x10, 0x20};
        analyzer.addGainToVolume(untouched, 0, 2, 1);
        assertArrayEquals(new byte[] {0x10, 0x20}, untouched);
    }
}
