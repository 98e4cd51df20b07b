package app.streaming.mux;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.media.MediaCodec;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;

import net.midezo.yasea.SrsEncoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The SRT stream's TS muxing, as the publisher joins it: the muxer made for its encoder, which
 * hands each encoded H.264 and AAC sample to writeVideoFrame and writeAacFrame.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TsFlvMuxerTest {

    private static final byte[] CONFIG = {0, 0, 0, 1, 0x67, 0x42, 0, 0x1f, 0, 0, 0, 1, 0x68, (byte) 0xce, 0x3c, (byte) 0x80};

    private static void write(TsFlvMuxer muxer, byte[] sample, int flags, long timeUs, boolean video) {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        info.set(0, sample.length, timeUs, flags);
        if (video) {
            muxer.writeVideoFrame(ByteBuffer.wrap(sample), info, true);
        } else {
            muxer.writeAacFrame(ByteBuffer.wrap(sample), info);
        }
    }

    /** The TS packets written so far into the chunk that is not full yet. */
    private static byte[] packets(TsFlvMuxer muxer) {
        ByteBuffer chunk = ((DataBuffer) muxer.packetQueue.source).packet.duplicate();
        chunk.flip();
        byte[] out = new byte[chunk.remaining()];
        chunk.get(out);
        return out;
    }

    /** The 33-bit PTS of a PES header's five timestamp bytes. */
    private static long pts(byte[] b, int at) {
        return ((long) (b[at] >> 1 & 7) << 30) | ((b[at + 1] & 0xff) << 7 | (b[at + 2] & 0xff) >> 1) << 15
                | ((b[at + 3] & 0xff) << 7 | (b[at + 4] & 0xff) >> 1);
    }

    private static byte[] idr() {
        byte[] idr = new byte[305];
        Arrays.fill(idr, (byte) 0x11);
        idr[3] = 1;
        idr[0] = idr[1] = idr[2] = 0;
        idr[4] = 0x65;
        return idr;
    }

    @Test
    public void keyFrameGoesOutWithTheParameterSetsAndAClockReference() throws Exception {
        TsFlvMuxer muxer = new TsFlvMuxer(new SrsEncoder(null));
        write(muxer, CONFIG, MediaCodec.BUFFER_FLAG_CODEC_CONFIG, 0, true);
        write(muxer, idr(), MediaCodec.BUFFER_FLAG_KEY_FRAME, 1_000_000, true);

        byte[] ts = packets(muxer);
        assertEquals(2 * 188, ts.length);
        // sync byte, payload start on PID 256, adaptation field with the PCR (random access)
        assertArrayEquals(new byte[] {0x47, 0x41, 0x00, 0x30, 7, 0x50}, Arrays.copyOf(ts, 6));
        assertEquals(90000, ((ts[6] & 0xffL) << 25) | ((ts[7] & 0xff) << 17) | ((ts[8] & 0xff) << 9)
                | ((ts[9] & 0xff) << 1) | ((ts[10] & 0xff) >> 7));
        // PES of stream 0xE0, unbounded, PTS only, half a second ahead of the clock
        assertArrayEquals(new byte[] {0, 0, 1, (byte) 0xe0, 0, 0, (byte) 0x80, (byte) 0x80, 5},
                Arrays.copyOfRange(ts, 12, 21));
        assertEquals(135000, pts(ts, 21));
        // second packet: same PID, counter 1, the rest of the frame after stuffing
        assertArrayEquals(new byte[] {0x47, 0x01, 0x00, 0x31}, Arrays.copyOfRange(ts, 188, 192));
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        payload.write(ts, 26, 188 - 26);
        int rest = 188 + 5 + (ts[192] & 0xff);
        payload.write(ts, rest, 2 * 188 - rest);

        ByteArrayOutputStream expected = new ByteArrayOutputStream();
        expected.write(CONFIG);
        expected.write(idr());
        assertArrayEquals(expected.toByteArray(), payload.toByteArray());
    }

    @Test
    public void sliceGoesAloneAndDelimitersAreDropped() {
        TsFlvMuxer muxer = new TsFlvMuxer(new SrsEncoder(null));
        write(muxer, CONFIG, MediaCodec.BUFFER_FLAG_CODEC_CONFIG, 0, true);
        byte[] slice = {0, 0, 0, 1, 0x09, (byte) 0xf0, 0, 0, 0, 1, 0x41, 0x22, 0x33};
        write(muxer, slice, 0, 0, true);

        byte[] ts = packets(muxer);
        assertEquals(188, ts.length);
        // no PCR: the adaptation field only pads, and the payload is the slice alone
        assertArrayEquals(new byte[] {0x47, 0x41, 0x00, 0x30}, Arrays.copyOf(ts, 4));
        int pes = 5 + (ts[4] & 0xff);
        assertArrayEquals(new byte[] {0, 0, 1, (byte) 0xe0}, Arrays.copyOfRange(ts, pes, pes + 4));
        assertArrayEquals(Arrays.copyOfRange(slice, 6, slice.length), Arrays.copyOfRange(ts, pes + 14, 188));
    }

    @Test
    public void aacFrameGetsAnAdtsHeaderAndABoundedPesLength() {
        TsFlvMuxer muxer = new TsFlvMuxer(new SrsEncoder(null));
        byte[] aac = new byte[100];
        Arrays.fill(aac, (byte) 0x5a);
        write(muxer, aac, 0, 0, false);

        byte[] ts = packets(muxer);
        assertEquals(188, ts.length);
        assertArrayEquals(new byte[] {0x47, 0x41, 0x01, 0x30}, Arrays.copyOf(ts, 4));
        int pes = 5 + (ts[4] & 0xff);
        // 5 + 107 + 3 bytes follow the length field; 44.1 kHz mono AAC LC, 107 bytes with the header
        assertArrayEquals(new byte[] {0, 0, 1, (byte) 0xc0, 0, 115, (byte) 0x80, (byte) 0x80, 5},
                Arrays.copyOfRange(ts, pes, pes + 9));
        assertEquals(45000, pts(ts, pes + 9));
        assertArrayEquals(new byte[] {(byte) 0xff, (byte) 0xf1, 0x50, 0x40, 0x0d, 0x7f, (byte) 0xfc},
                Arrays.copyOfRange(ts, pes + 14, pes + 21));
        assertArrayEquals(aac, Arrays.copyOfRange(ts, pes + 21, 188));
    }
}
